/*
 * Stands in for a joystick device: a JInput plug-in with one stick; button "0" to "3" is down
 * while a line of the file that the system property standin.joystick names holds it.
 */
import static net.java.games.input.Component.Identifier.Button.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;

public class StandInJoystick extends ControllerEnvironment
{
    private final Controller[] controllers = {new AbstractController("StandInJoystick",
        new Component[] {button(_0), button(_1), button(_2), button(_3)}, new Controller[0],
        new Rumbler[0])
    {
        @Override
        protected boolean getNextDeviceEvent(final Event event)
        {
            // The stub queues no device events, so only polled values reach its buttons. Real
            // JInput plug-ins report device events here.
            return false;
        }

        @Override
        public Type getType()
        {
            return Type.STICK;
        }
    }};

    private static Component button(final Component.Identifier id)
    {
        return new AbstractComponent(id.getName(), id)
        {
            @Override
            protected float poll() throws IOException
            {
                final Path file = Path.of(System.getProperty("standin.joystick"));
                return Files.exists(file) && Files.readAllLines(file).contains(getName()) ? 1 : 0;
            }

            @Override
            public boolean isRelative()
            {
                return false;
            }
        };
    }

    @Override
    public Controller[] getControllers()
    {
        return controllers;
    }

    @Override
    public boolean isSupported()
    {
        return true;
    }
}
