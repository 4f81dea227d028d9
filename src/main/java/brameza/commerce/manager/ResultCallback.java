package brameza.commerce.manager;

/**
 * 请求结果回调，在主线程调用
 */
public interface ResultCallback {

    /**
     * @param sequence  请求序号，总是 0
     * @param commandId 0 成功；1 请求失败；2 服务器报错；50001-50004 服务器拒绝；其它为加载失败
     * @param result    成功时的数据，否则为错误信息
     */
    void onResult(int sequence, int commandId, Object result);
}
