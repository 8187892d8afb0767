/*
 * Passes f_2.r as EncryptUtils-encrypted bytes under code 1 and f_2.s converted by access$4000
 * under code 20, then calls f.a().
 */
package com.igexin.push.core.c;

import com.igexin.push.core.f_2;
import com.igexin.push.util.EncryptUtils;

class ai extends com.igexin.push.b.d {
  final i a;

  ai(i owner) {
    this.a = owner;
  }

  @Override
  public void a() {
    // Unlike code 20, this value skips the owner's access$4000.
    i.access$3900(i.a(), this.d, 1, EncryptUtils.getBytesEncrypted(String.valueOf(f_2.r).getBytes()));
    i.access$3900(i.a(), this.d, 20, i.access$4000(this.a, f_2.s));
    com.igexin.push.util.f.a();
  }
}
