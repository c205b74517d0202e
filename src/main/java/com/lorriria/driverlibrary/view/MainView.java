package com.lorriria.driverlibrary.view;

/**
 * 游戏界面交给 JConnectN 的加载界面
 */
public interface MainView {
    /**
     * @param progress 进度 0-100
     * @param textRes  当前阶段的提示文字资源
     */
    void setLoadingProgress(int progress, int textRes);

    void showNetFailDialog(String msg);

    void showDebug(boolean enabled);
}
