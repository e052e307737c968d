/*
 * Carries the server entry being pinged to the Connection built for it.
 */
package zalnoren.minecrafttls;

import net.minecraft.client.multiplayer.ServerData;

public class mTLSContext {
    public static final ThreadLocal<ServerData> CONNECTING_SERVER = new InheritableThreadLocal<>();
}
