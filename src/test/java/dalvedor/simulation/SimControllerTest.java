/*
 * Tests SimController through a counting subclass: running in real time on the Swing thread,
 * stepping by hand, and key and joystick bindings. Counting records how often each hook runs and
 * the total and largest dTime. It also spins 3 ms in the sim step and while drawing, which gives
 * the reported times a known floor. The joystick test swaps in the stub device through system
 * properties.
 */
package dalvedor.simulation;

import static java.awt.event.KeyEvent.*;
import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import dalvedor.input.EventAction;
import dalvedor.input.Keyboard;

public class SimControllerTest
{
    static class Counting extends SimController
    {
        /**
         * The slots count doStepSim, doStepInput, doStepGui and doStepLog, in that order.
         */
        final int[] calls = new int[4];
        double simTime;
        double longest;
        boolean stopping;

        Counting(final double maxDTime, final int maxSteps)
        {
            super(maxDTime, maxSteps);
        }

        @Override
        protected void doStepSim(final double dTime)
        {
            calls[0]++;
            simTime += dTime;
            longest = Math.max(longest, dTime);
            busy();
            // Setting stopping makes the next sim step call stop() from inside the step.
            if (stopping) stop();
        }

        @Override
        protected void doStepInput()
        {
            calls[1]++;
        }

        @Override
        protected void doStepGui()
        {
            calls[2]++;
            startDraw();
            busy();
            stopDraw();
        }

        @Override
        protected void doStepLog()
        {
            calls[3]++;
        }

        void busy()
        {
            // Spins for 3,000,000 ns, which is 3 ms.
            final long end = System.nanoTime() + 3000000;
            while (System.nanoTime() < end)
            {
                Thread.onSpinWait();
            }
        }
    }

    private static EventAction action(final Runnable body)
    {
        return new EventAction()
        {
            @Override
            protected void doPerform()
            {
                body.run();
            }
        };
    }

    private static KeyEvent key(final int id, final int code)
    {
        // The key event comes from a throwaway panel, with time and modifiers 0 and no key
        // character.
        return new KeyEvent(new JPanel(), id, 0, 0, code, CHAR_UNDEFINED);
    }

    @Test
    public void runsInRealTimeAndReportsTimes() throws Exception
    {
        final Counting sim = new Counting(0.01, 10000);
        final long start = System.nanoTime();
        SwingUtilities.invokeAndWait(sim::start);
        Thread.sleep(600);
        SwingUtilities.invokeAndWait(sim::stop);
        final String[] report = sim.toString().split("\\s+");
        // Simulated time must exceed half the wall time that passed, and no single step may exceed
        // the 0.01 s cap.
        assertTrue(sim.simTime > (System.nanoTime() - start) / 2e9 && sim.longest <= 0.01);
        assertTrue(sim.calls[0] * sim.calls[1] * sim.calls[2] * sim.calls[3] > 0);
        // The busy spins make the report's numeric tokens 1 and 13 at least 3.
        assertTrue(Double.parseDouble(report[1]) >= 3 && Double.parseDouble(report[13]) >= 3);
        // A second stop() is expected to throw, and so is start() after preStep().
        assertThrows(IllegalStateException.class, sim::stop);
        sim.preStep();
        assertThrows(IllegalStateException.class, sim::start);
    }

    @Test
    public void stepSimClampsStopsAndPauseToggles() throws Exception
    {
        // With a 1e-6 s step cap, a cap of 3 steps and 10 ms of delay, the expected four sim calls
        // fit three clamped steps from the first stepSim and one from the second. In that second
        // step doStepSim calls stop().
        final Counting sim = new Counting(1e-6, 3);
        sim.preStep();
        Thread.sleep(10);
        sim.stepSim();
        sim.stopping = true;
        sim.stepSim();
        SwingUtilities.invokeAndWait(sim::pause);
        assertArrayEquals(new int[] {4, 1, 1, 1}, sim.calls);
        SwingUtilities.invokeAndWait(sim::pause);
        // Calling pause twice after the stop is expected to leave the controller not running.
        assertFalse(sim.isRunning());
    }

    @Test
    public void bindsKeys()
    {
        final Counting sim = new Counting(0.01, 10000);
        final Keyboard keys = sim.getInput().getKeyboard();
        final int[] counts = new int[3];
        sim.registerAction(VK_A, action(() -> counts[0]++));
        sim.registerPress(VK_B, false, action(() -> counts[1]++));
        sim.registerClick(VK_C, true, action(() -> counts[2]++));
        // A is pressed twice without a release, B twice and C once.
        for (final int code : new int[] {VK_A, VK_A, VK_B, VK_B, VK_C})
        {
            keys.keyPressed(key(KEY_PRESSED, code));
        }
        keys.keyReleased(key(KEY_RELEASED, VK_A));
        keys.keyReleased(key(KEY_RELEASED, VK_C));
        sim.preStep();
        keys.keyPressed(key(KEY_PRESSED, VK_A));
        keys.keyPressed(key(KEY_PRESSED, VK_C));
        // The expected counts fit A firing on each fresh press (the first one and the one after
        // its release), B on every press, and C only on its press before preStep.
        assertArrayEquals(new int[] {2, 2, 1}, counts);
    }

    @Test
    public void bindsJoystickButtons() throws Exception
    {
        final Path file = Files.createTempFile(null, null);
        // These properties are set before the controller is built, so JInput's default environment
        // loads only the stub plug-in, which reads the temp file.
        System.setProperty("jinput.useDefaultPlugin", "false");
        System.setProperty("jinput.plugins", "StandInJoystick");
        System.setProperty("standin.joystick", file.toString());
        final Counting sim = new Counting(0.01, 10000);
        final int[] counts = new int[2];
        sim.registerJoyClick("0", false, action(() -> counts[0]++));
        sim.registerJoyPress("0", false, action(() -> counts[1]++));
        // Trace: the first "0" clicks and presses, the second only presses while held, "" releases
        // it, and the last "0" clicks and presses again, giving 2 clicks and 3 presses.
        for (final String buttons : new String[] {"0", "0", "", "0"})
        {
            Files.writeString(file, buttons);
            sim.getInput().getJoystick().poll();
        }
        assertArrayEquals(new int[] {2, 3}, counts);
    }
}
