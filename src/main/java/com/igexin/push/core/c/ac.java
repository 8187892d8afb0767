/*
 * Passes the constructor's string unchanged with code 52 to i.access$3800, using the inherited d.
 */
package com.igexin.push.core.c;

class ac extends com.igexin.push.b.d {
  final i b;
  final String a;

  ac(i owner, String value) {
    this.b = owner;
    this.a = value;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 52, this.a);
  }
}
