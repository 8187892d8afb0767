/*
 * Converts the constructor's string with the owner's access$4000 and passes it under code 31 to
 * i.access$3900.
 */
package com.igexin.push.core.c;

class u extends com.igexin.push.b.d {
  final i b;
  final String a;

  u(i owner, String value) {
    this.b = owner;
    this.a = value;
  }

  @Override
  public void a() {
    i.access$3900(i.a(), this.d, 31, i.access$4000(this.b, this.a));
  }
}
