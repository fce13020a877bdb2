// Stand-in for the Play services OnCompleteListener: told when a Task has finished, with or without success.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
