// Stand-in for Minecraft: ends a packet's handling on a network thread once it is queued for the server thread.
package net.minecraft.server;

public final class RunningOnDifferentThreadException extends RuntimeException {
    public static final RunningOnDifferentThreadException RUNNING_ON_DIFFERENT_THREAD = new RunningOnDifferentThreadException();

    private RunningOnDifferentThreadException() {
        super(null, null, false, false);
    }
}
