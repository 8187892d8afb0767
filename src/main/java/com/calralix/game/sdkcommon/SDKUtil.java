/*
 * A public class with no members; it holds no state and no methods.
 */
package com.calralix.game.sdkcommon;

public class SDKUtil {
}
