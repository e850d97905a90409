package cn.calnelor.baselibrary.okhttp.progress;

/**
 * 文件下载进度的回调接口
 */
public interface ProgressListener {
    /**
     * 文件下载进度回调
     *
     * @param sendByte 当前已下载的字节数
     * @param length   文件总字节数
     * @param done     该下载任务是否完成
     */
    void update(long sendByte, long length, boolean done);
}
