/*
 * Drives a fixed-size-step simulation from three Swing timers, each of which first advances the
 * simulation by the time elapsed since the previous advance and then runs its own input, GUI or
 * log step. The controller counts as running exactly while lastNanoTime holds a timestamp; start
 * and preStep set it, and stop clears it. Subclasses supply the four doStep hooks and register key
 * and joystick actions, optionally only while running. TimeMeters record how long each phase
 * takes.
 */
package dalvedor.simulation;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

import dalvedor.TimeMeter;
import dalvedor.input.EventAction;
import dalvedor.input.InputState;

public abstract class SimController
{
    private final double maxDTime;
    private final int maxSteps;
    /**
     * Input and GUI ticks fire every 40 ms, log ticks every 400 ms; all three share stepSim, so
     * the simulation advances on whichever fires.
     */
    private final Timer inputTimer = new Timer(
        40,
        new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                stepSim();
                stepInput();
            }
        });
    private final Timer guiTimer = new Timer(
        40,
        new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                stepSim();
                stepGui();
            }
        });
    private final Timer logTimer = new Timer(
        400,
        new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                stepSim();
                stepLog();
            }
        });
    private final TimeMeter meterSim;
    private final TimeMeter meterGui;
    private final TimeMeter meterDraw;
    private final TimeMeter meterInput;
    private final TimeMeter meterLog;
    private final InputState input;

    protected final void registerAction(final int code,
        final EventAction action)
    {
        getInput().getKeyboard().registerClick(code, action);
    }

    /**
     * Null means stopped; otherwise it holds the System.nanoTime value at which simulated time was
     * last brought up to date.
     */
    private Long lastNanoTime;

    public SimController(final double maxDTime, final int maxSteps)
    {
        this.maxDTime = maxDTime;
        this.maxSteps = maxSteps;
        lastNanoTime = null;
        input = new InputState();
        meterSim = new TimeMeter();
        meterGui = new TimeMeter();
        meterDraw = new TimeMeter();
        meterInput = new TimeMeter();
        meterLog = new TimeMeter();
    }

    public SimController()
    {
        // Defaults to steps of at most 0.01 s and at most 10000 steps per advance.
        this(0.01, 10000);
    }

    public SimController(final double maxDTime)
    {
        this(maxDTime, 10000);
    }

    public final InputState getInput()
    {
        return input;
    }

    public final double getMaxDTime()
    {
        return maxDTime;
    }

    /**
     * The running check happens each time the wrapped action is performed, not at registration, so
     * one registration stays valid across pause and resume.
     */
    private EventAction onlyRunning(final boolean onlyRunning,
        final EventAction action)
    {
        if (!onlyRunning)
        {
            return action;
        }
        return new EventAction()
        {
            @Override
            protected void doPerform()
            {
                if (SimController.this.isRunning())
                {
                    action.perform();
                }
            }
        };
    }

    protected final void registerClick(final int code,
        final boolean onlyRunning, EventAction action)
    {
        action = onlyRunning(onlyRunning, action);
        getInput().getKeyboard().registerClick(code, action);
    }

    protected final void registerPress(final int code,
        final boolean onlyRunning, EventAction action)
    {
        action = onlyRunning(onlyRunning, action);
        getInput().getKeyboard().registerPress(code, action);
    }

    protected final void registerJoyPress(final String button,
        final boolean onlyRunning, EventAction action)
    {
        action = onlyRunning(onlyRunning, action);
        getInput().getJoystick().registerPress(button, action);
    }

    protected final void registerJoyClick(final String button,
        final boolean onlyRunning, EventAction action)
    {
        action = onlyRunning(onlyRunning, action);
        getInput().getJoystick().registerClick(button, action);
    }

    public void start()
    {
        // The timers are started before lastNanoTime is set; stepSim needs a timestamp to subtract
        // from.
        if(isRunning()) throw new IllegalStateException();
        guiTimer.start();
        logTimer.start();
        inputTimer.start();
        preStep();
    }

    public void stop()
    {
        if(!isRunning()) throw new IllegalStateException();
        guiTimer.stop();
        logTimer.stop();
        inputTimer.stop();
        // Clearing the timestamp also stops the step loop in stepSim if a simulation step calls
        // stop.
        lastNanoTime = null;
    }

    public final boolean isRunning()
    {
        return lastNanoTime != null;
    }

    public final void pause()
    {        
        if (isRunning())
        {
            stop();
        }
        else
        {
            // Resuming runs one input, GUI and log pass before the clock restarts, so the paused
            // interval is never fed into stepSim.
            doStepInput();
            doStepGui();
            doStepLog();
            start();
        }
    }

    public final void startDraw()
    {
        meterDraw.start();
    }

    public final void stopDraw()
    {
        meterDraw.stop();
    }
    
    protected final void preStep()
    {
        if(isRunning()) throw new IllegalStateException();
        lastNanoTime = System.nanoTime();
    }

    /**
     * Requires the controller to be running, since lastNanoTime is unboxed in the subtraction.
     */
    protected final void stepSim()
    {
        meterSim.restart();
        final long currNanoTime = System.nanoTime();
        final long dTimeLong = currNanoTime - lastNanoTime;
        lastNanoTime = currNanoTime;
        // Nanoseconds are converted to seconds; a zero delta still yields one step of zero length.
        final double delta = dTimeLong / 1e9;

        // Split the elapsed time into steps no longer than maxDTime
        long smallSteps = Math.max((long) Math.ceil(delta / getMaxDTime()), 1);
        // The step count is rounded up. For example, 0.035 s with maxDTime 0.01 gives 4 steps of
        // 0.00875 s each.
        final double dTime = delta / smallSteps;
        // dTime is fixed before the clamp, so clamped steps cover only part of the elapsed time:
        // 200 s with maxDTime 0.01 needs 20000 steps, is cut to 10000 steps of 0.01 s, and only
        // 100 s are simulated.
        if (smallSteps > maxSteps)
        {
            System.err.printf("Exceeded max steps %d\n", smallSteps);
            smallSteps = maxSteps;
        }
        // The isRunning check lets a step that stops the controller end the remaining steps of
        // this advance.
        for (int i = 0; i < smallSteps && isRunning(); i++)
        {
            doStepSim(dTime);
        }
        meterSim.stop();
    }

    protected final void stepGui()
    {
        meterDraw.step();
        meterGui.restart();
        doStepGui();
        meterGui.stop();
    }

    protected final void stepInput()
    {
        meterInput.restart();
        doStepInput();
        meterInput.stop();
    }

    protected final void stepLog()
    {
        meterLog.restart();
        doStepLog();
        meterLog.stop();
    }

    protected abstract void doStepSim(double dTime);

    protected abstract void doStepGui();

    protected abstract void doStepInput();
    
    protected abstract void doStepLog();

    @Override
    public String toString()
    {
        // Only the simulation, GUI and draw meters are reported; input and log timings are left
        // out.
        return String.format("SIM:  %s\nGUI:  %s\nDraw: %s\n",
            meterSim.toString(),
            meterGui.toString(),
            meterDraw.toString());
    }
}
