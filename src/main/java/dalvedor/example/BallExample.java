/*
 * Bouncing-ball demo on the simulation controller. The constructor binds keys and joystick buttons
 * to actions that change the velocity. doStepSim moves the ball by the step's dTime and bounces it
 * off the panel's bottom, doStepGui repaints, doStepInput polls the joysticks and doStepLog prints
 * the position. The ball's state lives in plain fields that the actions, the sim step and the
 * paint code all share. main builds the window on the Swing thread and calls start() last.
 */
package dalvedor.example;

import static java.awt.event.KeyEvent.*;

import java.awt.Graphics;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import dalvedor.input.EventAction;
import dalvedor.simulation.SimController;

public class BallExample extends SimController
{
    /**
     * Position and velocity are in pixels and pixels per second; the ball starts near the top of a
     * 400-pixel-wide window.
     */
    private double x = 200;
    private double y = 20;
    private double vx;
    private double vy;
    private final JPanel panel = new JPanel()
    {
        @Override
        protected void paintComponent(final Graphics g)
        {
            super.paintComponent(g);
            startDraw();
            // The ball is drawn as a 20-pixel circle centred on (x, y), so its radius is 10.
            g.fillOval((int) x - 10, (int) y - 10, 20, 20);
            stopDraw();
        }
    };

    public BallExample()
    {
        registerAction(VK_SPACE, new EventAction()
        {
            @Override
            protected void doPerform()
            {
                pause();
            }
        });
        // A click gives one upward kick of 400 px/s per press, while the left and right presses
        // add 20 px/s on each down event, including a held key's repeats.
        registerClick(VK_UP, true, push(0, -400));
        registerPress(VK_LEFT, true, push(-20, 0));
        registerPress(VK_RIGHT, true, push(20, 0));
        registerJoyClick("0", true, push(0, -400));
        registerJoyPress("1", true, push(20, 0));
    }

    private EventAction push(final double dvx, final double dvy)
    {
        return new EventAction()
        {
            @Override
            protected void doPerform()
            {
                vx += dvx;
                vy += dvy;
            }
        };
    }

    @Override
    protected void doStepSim(final double dTime)
    {
        // Gravity is 500 px/s², added before the position update.
        vy += 500 * dTime;
        x += vx * dTime;
        y += vy * dTime;
        // The floor sits 10 pixels above the panel's bottom edge so that the ball's rim touches
        // it; before layout the height is 0 and the floor is -10.
        final double floor = panel.getHeight() - 10;
        if (y > floor)
        {
            y = floor;
            // The bounce keeps 80% of the speed and always points it upward: vy = 300 becomes
            // -240.
            vy = -0.8 * Math.abs(vy);
        }
    }

    @Override
    protected void doStepGui()
    {
        panel.repaint();
    }

    @Override
    protected void doStepInput()
    {
        getInput().getJoystick().poll();
    }

    @Override
    protected void doStepLog()
    {
        System.out.printf("Ball at %.0f, %.0f%n%s", x, y, this);
    }

    public static void main(final String[] args)
    {
        SwingUtilities.invokeLater(() ->
        {
            final BallExample sim = new BallExample();
            final JFrame frame = new JFrame("BallExample");
            frame.add(sim.panel);
            // Key events reach the keyboard only while the frame has focus.
            frame.addKeyListener(sim.getInput().getKeyboard());
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(400, 300);
            frame.setVisible(true);
            sim.start();
        });
    }
}
