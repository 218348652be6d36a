// Stand-in for ML Kit's BarcodeScannerImpl: each image is handed to the detector delegate on the scanner's executor; the
// returned task completes with the barcodes found, or fails with the delegate's error.
package com.google.mlkit.vision.barcode.internal;

import java.util.List;
import java.util.concurrent.Executor;

import f.c.a.c.i.k.k9;
import f.c.a.c.n.h_2;

public class BarcodeScannerImpl implements f.c.c.b.a.b {
    private final f.c.c.b.a.d.f_2 delegate;
    private final Executor executor;

    public BarcodeScannerImpl(f.c.c.b.a.c_2 options, f.c.c.b.a.d.f_2 delegate, Executor executor, k9 logger) {
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public h_2<List<f.c.c.b.a.a_2>> B(final f.c.c.b.b.a_2 image) {
        final h_2<List<f.c.c.b.a.a_2>> task = new h_2<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<f.c.c.b.a.a_2> barcodes;
                try {
                    barcodes = delegate.a(image);
                } catch (Exception e) {
                    task.setException(e);
                    return;
                }
                task.setResult(barcodes);
            }
        });
        return task;
    }
}
