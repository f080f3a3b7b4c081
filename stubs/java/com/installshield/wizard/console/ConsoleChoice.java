/* Stand-in for the installer framework (com.installshield.*), written from the callers in this project. */
package com.installshield.wizard.console;

import com.installshield.util.TTYDisplay;
import com.installshield.wizard.Wizard;

import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * A numbered list of options on the console from which the user picks one (or, in multi-select
 * mode, several) by number.
 */
public class ConsoleChoice {

  private String[] options = new String[0];
  private boolean multiSelect;
  private TreeSet<Integer> selected = new TreeSet<Integer>();

  public void setOptions(String[] options) {
    this.options = (options == null) ? new String[0] : options;
  }

  public void setMultiSelect(boolean multiSelect) {
    this.multiSelect = multiSelect;
  }

  /**
   * Marks the option at index (0-based) as selected; without multi-select it becomes the only
   * selected one. A negative index clears the selection.
   */
  public void setSelected(int index) {
    if (index < 0) {
      selected.clear();
      return;
    }
    if (!multiSelect)
      selected.clear();
    selected.add(Integer.valueOf(index));
  }

  /**
   * Lists the options numbered from 1, "[X]" before the selected ones, and reads one line: a number
   * (several separated by commas in multi-select mode). An empty line or the end of input keeps the
   * preset selection; an invalid answer is reported and asked again. Without options nothing is
   * shown or read.
   */
  public void consoleInteraction(TTYDisplay tty) {
    dropInvalidSelection();
    if (options.length == 0)
      return;
    while (true) {
      for (int i = 0; i < options.length; i++) {
        String mark = selected.contains(Integer.valueOf(i)) ? "[X] " : "[ ] ";
        tty.printLine(mark + (i + 1) + ". " + options[i]);
      }
      tty.printLine();
      if (multiSelect)
        System.out.print("Enter the numbers of your choices, separated by commas"
            + " (press Enter to keep the marked ones): ");
      else
        System.out.print("Enter the number of your choice (press Enter to keep the marked one): ");
      System.out.flush();
      String line = Wizard.readLine();
      if (line == null) {
        System.out.println();
        return;
      }
      if (line.trim().length() == 0)
        return;
      TreeSet<Integer> answer = parse(line);
      if (answer != null) {
        selected = answer;
        return;
      }
      tty.printLine();
      tty.printLine("\"" + line.trim() + "\" is not a valid choice. Enter "
          + (multiSelect ? "numbers" : "a number") + " from 1 to " + options.length + ".");
      tty.printLine();
    }
  }

  /** The indices (0-based, ascending) of the selected options. */
  public int[] getSelected() {
    dropInvalidSelection();
    int[] result = new int[selected.size()];
    int i = 0;
    for (Integer index : selected)
      result[i++] = index.intValue();
    return result;
  }

  /** The index of the first selected option, -1 if none is selected. */
  public int getSelectedIndex() {
    dropInvalidSelection();
    return selected.isEmpty() ? -1 : selected.first().intValue();
  }

  /** The chosen indices, or null when the answer is not valid. */
  private TreeSet<Integer> parse(String line) {
    TreeSet<Integer> result = new TreeSet<Integer>();
    StringTokenizer tokens = new StringTokenizer(line, multiSelect ? ", \t" : " \t");
    while (tokens.hasMoreTokens()) {
      int number;
      try {
        number = Integer.parseInt(tokens.nextToken());
      } catch (NumberFormatException e) {
        return null;
      }
      if (number < 1 || number > options.length)
        return null;
      result.add(Integer.valueOf(number - 1));
    }
    if (result.isEmpty() || (!multiSelect && result.size() > 1))
      return null;
    return result;
  }

  /** Forgets selections outside the options and, without multi-select, all but the first. */
  private void dropInvalidSelection() {
    TreeSet<Integer> valid = new TreeSet<Integer>();
    for (Integer index : selected)
      if (index.intValue() < options.length && (multiSelect || valid.isEmpty()))
        valid.add(index);
    selected = valid;
  }
}
