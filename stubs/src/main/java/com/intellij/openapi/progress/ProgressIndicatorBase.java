// Stand-in of the host platform: a progress indicator that keeps its text, fraction and cancelled flag.
package com.intellij.openapi.progress;

public class ProgressIndicatorBase implements ProgressIndicator {
    private volatile String myText;
    private volatile double myFraction;
    private volatile boolean myCanceled;

    @Override
    public void setText(String text) {
        myText = text;
    }

    @Override
    public String getText() {
        return myText;
    }

    @Override
    public void setFraction(double fraction) {
        myFraction = fraction;
    }

    @Override
    public void cancel() {
        myCanceled = true;
    }

    @Override
    public boolean isCanceled() {
        return myCanceled;
    }

    @Override
    public void checkCanceled() {
        if (myCanceled) throw new ProcessCanceledException();
    }
}
