/*
 * An action with no arguments, run by VirtualKeyboard's cancel and submit keys.
 */
package Core;

public interface Callback
{
  void execute();
}
