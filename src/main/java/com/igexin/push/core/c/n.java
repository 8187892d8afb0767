/*
 * Captures a long and passes its decimal text, e.g. 1500 as "1500", under code 51.
 */
package com.igexin.push.core.c;

class n extends com.igexin.push.b.d {
  final i b;
  final long a;

  n(i owner, long value) {
    this.b = owner;
    this.a = value;
  }

  @Override
  public void a() {
    i.access$3800(i.a(), this.d, 51, String.valueOf(this.a));
  }
}
