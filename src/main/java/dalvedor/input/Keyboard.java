/*
 * Feeds AWT key events into the shared button logic, keyed by key code. A held key's auto-repeat
 * runs presses again but not clicks; typed events are ignored.
 */
package dalvedor.input;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

public class Keyboard extends Buttons<Integer> implements KeyListener
{
    @Override
    public void keyPressed(final KeyEvent e)
    {
        down(e.getKeyCode());
    }

    @Override
    public void keyReleased(final KeyEvent e)
    {
        up(e.getKeyCode());
    }

    @Override
    public void keyTyped(final KeyEvent e)
    {
    }
}
