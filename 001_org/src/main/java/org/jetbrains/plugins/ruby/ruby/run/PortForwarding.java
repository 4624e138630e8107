/*
 * Describes one immutable port forwarding between a local and a remote endpoint, with host names,
 * ports and a direction. The two static factories are the only way to build one, and each fills in
 * "localhost" for the side the caller does not name. The getters return the stored values
 * unchanged. toString prints the two endpoints in the order given by the direction.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import org.jetbrains.annotations.NotNull;

/**
 * Port forwarding setup
 */
public final class PortForwarding {
    public static enum Direction {
        /**
         * Forwards connections from the local server to the remote one.
         */
        LOCAL_TO_REMOTE, /**
         * Forwards connections from the remote server to the local one.
         */
        REMOTE_TO_LOCAL
    }

    /**
     * The local side's host; remoteToLocal always sets it to "localhost".
     */
    @NotNull private final String hostName;
    private final int localPort;
    /**
     * The remote side's host; localToRemote always sets it to "localhost".
     */
    @NotNull private final String remoteHostName;
    private final int remotePort;
    /**
     * Fixed by the factory that was called; it is never null when built through the factories.
     */
    private final Direction direction;

    @NotNull
    public static PortForwarding localToRemote(@NotNull final String localHostName,
                                               final int localPort,
                                               final int remotePort) {
        // The caller's host becomes the local side and the remote host is fixed to "localhost",
        // e.g. localToRemote("build", 8080, 9090) gives build:8080 to localhost:9090.
        return new PortForwarding(Direction.LOCAL_TO_REMOTE, localHostName, localPort, "localhost", remotePort);
    }

    @NotNull
    public static PortForwarding remoteToLocal(@NotNull final String remoteHostName,
                                               final int remotePort,
                                               final int localPort) {
        // The argument order here is remote port then local port, the reverse of localToRemote,
        // e.g. remoteToLocal("srv", 22, 2222) stores srv:22 and localhost:2222.
        return new PortForwarding(Direction.REMOTE_TO_LOCAL, "localhost", localPort, remoteHostName, remotePort);
    }

    /**
     * Private, so the direction and the "localhost" side always come from one of the two
     * factories.
     */
    private PortForwarding(@NotNull final Direction type,
                           @NotNull final String localHostName,
                           final int localPort,
                           @NotNull final String remoteHostName,
                           final int remotePort) {
        this.direction = type;

        // Local server
        this.hostName = localHostName;
        this.localPort = localPort;
        // Remote server
        this.remoteHostName = remoteHostName;
        this.remotePort = remotePort;

    }

    /**
     * Hostname from which forwarding
     * @return local host name
     */
    @NotNull
    public String getLocalHostName() {
        return hostName;
    }

    public int getLocalPort() {
        return localPort;
    }

    /**
     * Remote hostname to which forwarding
     * @return remote host name
     */
    @NotNull
    public String getRemoteHostName() {
        return remoteHostName;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public Direction getDirection() {
        return direction;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder("Port forwarding[");
        // The direction decides which endpoint is printed first, e.g. "Port forwarding[from remote
        // server srv:22 to local localhost:2222]".
        switch (direction) {
            case LOCAL_TO_REMOTE:
                builder.append("from local server ")
                       .append(hostName).append(':').append(localPort)
                       .append(" to remote ")
                       .append(remoteHostName).append(':').append(remotePort);
                break;
            case REMOTE_TO_LOCAL:
                builder.append("from remote server ")
                       .append(remoteHostName).append(':').append(remotePort)
                       .append(" to local ")
                       .append(hostName).append(':').append(localPort);
                break;
            default:
                // With assertions disabled, execution falls through and the result is just "Port
                // forwarding[]".
                assert false : "Unexpected port forwarding direction " + direction;
        }
        return builder.append(']').toString();
    }
}
