package Utill.Network;

/**
 * Callback for asynchronous HttpURLConnection requests, receiving the response as a string.
 */
public  interface  HttpListener{
    //    HttpUrlConnection 비동기 처리용 리스너
    void onReult(String jsonStr);
}
