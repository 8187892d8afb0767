/*
 * Converts the constructor's string with the owner's access$4000 and passes it under code 22 to
 * i.access$3900.
 */
package com.igexin.push.core.c;

class x extends com.igexin.push.b.d {
  final i b;
  final String a;

  x(i owner, String value) {
    this.b = owner;
    this.a = value;
  }

  @Override
  public void a() {
    i.access$3900(i.a(), this.d, 22, i.access$4000(this.b, this.a));
  }
}
