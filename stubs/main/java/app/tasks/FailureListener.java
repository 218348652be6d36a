// Stand-in for the Play services Tasks API: OnFailureListener, under the name the app calls
// (app.tasks.FailureListener); f.c.a.c.n.h_2.d adds one.
package app.tasks;

public interface FailureListener {
    void onFailure(Exception exception);
}
