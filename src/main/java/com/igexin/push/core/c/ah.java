/*
 * Encrypts f_2.x's bytes, taken in the platform default charset, with EncryptUtils and passes them
 * under code 19 to i.access$3900.
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;
import com.igexin.push.util.EncryptUtils;

class ah extends com.igexin.push.b.d {
  final i a;

  ah(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    i.access$3900(i.a(), this.d, 19, EncryptUtils.getBytesEncrypted(f_2.x.getBytes()));
  }
}
