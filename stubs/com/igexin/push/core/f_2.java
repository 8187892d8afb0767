/*
 * Stand-in for the Getui push SDK's runtime values, which aren't served: the fields the
 * com.igexin.push.core.c tasks read. The stand-in sets y (the app push runs for, by
 * PushManager.initialize) and s (the client id, by util.f.e()); the others keep their defaults.
 */
package com.igexin.push.core;

public class f_2 {
    public static String y, s, x, z, A, L;
    public static long au, G, r, J, I, M, N, P, R, K, F;
}
