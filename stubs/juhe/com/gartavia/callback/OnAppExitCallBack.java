// Stand-in for the JuHe aggregation SDK's OnAppExitCallBack: passed to the exit call; the channel shows its own exit dialog and calls nothing back.
package com.gartavia.callback;

public interface OnAppExitCallBack {
}
