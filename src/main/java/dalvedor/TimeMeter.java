package dalvedor;

/**
 * start() and stop() add a stretch to the current step; step() counts the step if one began.
 */
public class TimeMeter
{
    private long startNanos;
    private long stepNanos;
    private boolean started;
    private long totalNanos;
    private long steps;

    public void start()
    {
        startNanos = System.nanoTime();
        started = true;
    }

    public void stop()
    {
        stepNanos += System.nanoTime() - startNanos;
    }

    public void step()
    {
        if (started)
        {
            totalNanos += stepNanos;
            steps++;
        }
        stepNanos = 0;
        started = false;
    }

    public void restart()
    {
        step();
        start();
    }

    @Override
    public String toString()
    {
        return String.format("%.3f ms x %d steps", totalNanos / 1e6 / Math.max(steps, 1), steps);
    }
}
