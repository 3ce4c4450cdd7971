/*
 * Runs a.finishBind with the parent's b field and callback, passing null as the third argument.
 */
package com.tencent.android.tpush.service.b;

class e implements Runnable {
    final d parent;

    e(d parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        a.finishBind(this.parent.b, this.parent.callback, null);
    }
}
