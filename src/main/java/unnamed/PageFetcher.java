/*
 * Fetches one page over HTTP on its own thread and reports the result to a PaymentScreen. fetch
 * stores the request and starts the thread. run then loops: before each request it checks the
 * overall timeout and the attempt count, reads the whole body into data, and retries on I/O errors
 * or when the body lacks the expected text. On success it sets state to 1 and calls onResponse,
 * after which getContent decodes data with the response encoding; a timeout, exhausted attempts or
 * a security error call setState(27) instead. Both callbacks run on this thread, not on the
 * caller's.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/** 
 * 对WAP网页的抓取类，抓取成功后将调用到界面上定义的接口方法onResponse
 */
public final class PageFetcher extends Thread
{
    /**
     * 请求的URL定址
     */
    private String url;

    /**
     * 抓取到的网页数据
     */
    private byte[] data;

    /**
     * 超时时间
     */
    private long timeout = 180000;
    /**
     * Set once when run begins, so the timeout covers all attempts together, not each one
     * separately.
     */
    private long startTime;

    /**
     * 最多尝试请求次数，防止失败时出现死循环，固定为3次
     */
    private int maxAttempts = 3;
    /**
     * Incremented before each request. The pass on which it reaches maxAttempts gives up without
     * making a request.
     */
    private int attempts;

    /**
     * 监听者-回调接口
     */
    private PaymentScreen listener;

    /**
     * 网页采用的字符编码，取自响应，未提供时为UTF-8
     */
    private String encoding = null;

    //任务状态：-1 未启动，0 连接中，1 成功，2 安全异常
    private int state;

    /**
     * 网页中被期望出现的字符串，将用于判断网页的完整性，只要网页include这个字符串就
     * 认为网页是完整的，反之为不完整，如果是不完整的则重新请求
     */
    private String expected = "";

    /** 
     * 构造方法
     */
    public PageFetcher()
    {
        expected = "";
    }

    /** 
     * 启动抓取
     * 
     * @param _url 抓取的url请求
     * @param _timeout 设置的抓取超时时间，超过此时间通知监听者失败
     * @param _tryCount 尝试请求的总次数（未使用，固定为3次）
     * @param _listener 抓取完毕后的回调，设置的接口不能为null
     */
    public final void fetch(String _url, long _timeout, int _tryCount, PaymentScreen _listener)
    {
        // -1 marks the task as not yet running; run sets it to 0 on entry.
        state = -1;

        url = _url;
        timeout = _timeout;
        _tryCount = 3;
        maxAttempts = _tryCount;
        listener = _listener;

        System.out.println("start to connect " + _url);

        // Clears any earlier body before the thread starts.
        data = null;

        // Thread.start may be called only once per thread, so each PageFetcher serves a single
        // fetch. run executes on the new thread.
        super.start();
    }


    public final void run()
    {
        state = 0;

        startTime = GameCanvas.time();
        attempts = 0;

        while (true)
        {
            //判断是否超时
            if ((GameCanvas.time() - startTime) >= timeout) {
                //超时返回
                System.out.println("Time out!");
                // Reports the same state, 27, that the security-error path uses.
                listener.setState((byte) 27);
                break;
            }

            attempts++;
            if (attempts == maxAttempts) {
                //尝试请求次数已用完
                System.out.println("Attempt is up!");
                listener.setState((byte) 27);
                break;
            }

            if (state == 1) {
                //成功获取数据
                break;
            }

            //输入输出流，用于读取数据
            InputStream in = null;
            ByteArrayOutputStream out = null;

            //HTTP连接
            HttpConnection hc = null;

            try
            {
                try
                {
                    String host = "";
                    String url2 = url;
                    if (url.startsWith("http://wap.example")) {
                        //通过网关IP访问，原主机名放到X-Online-Host头中
                        String path = url.substring(7);
                        host = path.substring(0, path.indexOf('/'));
                        url2 = "http://10.0.0.172" + path.substring(path.indexOf('/'));
                    }

                    hc = (HttpConnection) Connector.open(url2);
                    // The header is sent on every request, with an empty value when the URL was
                    // not rewritten.
                    hc.setRequestProperty("X-Online-Host", host);

                    // getResponseCode sends the request. Any code other than HTTP_OK is thrown
                    // below and handled as a retry.
                    int responseCode = hc.getResponseCode();
                    if (responseCode == HttpConnection.HTTP_OK) {
                        encoding = hc.getEncoding();
                        if(encoding == null)
                        	encoding = "UTF-8";
                        
                        System.out.println("charCode = " + encoding);

                        in = hc.openInputStream();
                        out = new ByteArrayOutputStream();

                        //内容长度，未知时不大于0
                        int dataLen = (int) hc.getLength();

                        int offset = 0;
                        if (dataLen > 0) {
                            //长度确定

                            int len = 0;
                            data = new byte[dataLen];

                            // read can return fewer bytes than requested, so reading resumes at
                            // offset until the declared length is filled.
                            while (offset != dataLen && len != -1) {
                                len = in.read(data, offset, dataLen - offset);
                                offset += len;
                            }
                        }
                        else {
                            //长度不确定，分次读取到缓冲流中
                            byte[] buffer = new byte[8];

                            int len = 0;
                            while ((len = in.read(buffer)) != -1) {
                                out.write(buffer, 0, len);
                                out.flush();
                            }

                            data = out.toByteArray();
                        }
                    }
                    else {
                        throw (new IOException("ResponseCode : " + responseCode));
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    // A fresh exception is thrown so the outer handlers decide: a SecurityException
                    // aborts, and any other exception is thrown as an IOException and retries.
                    if (!(e instanceof SecurityException))
                    {
                        //连接出错，需要重新尝试连接
                        throw (new IOException());
                    }
                    else if (e instanceof SecurityException)
                    {
                        throw (new SecurityException());
                    }
                }
                finally
                {
                    //关闭连接
                    if (in != null)
                    {
                        // Close failures are ignored so that the remaining resources still get
                        // closed.
                        try {
                            in.close();
                        }
                        catch (IOException ex) {}
                    }

                    if (out != null)
                    {
                        try {
                            out.close();
                        }
                        catch (IOException ex) {}
                    }

                    if (hc != null)
                    {
                        try {
                            hc.close();
                        }
                        catch (IOException ex) {
                        }
                    }
                }

                // Reached only when the inner block completed, since every exception leaves it as
                // either an IOException or a SecurityException.
                System.out.println("Data received : " + data.length + " bytes");
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // Retries; the timeout and attempt checks at the top of the loop run again first.
                continue;
            }
            catch (SecurityException e)
            {
                // A security error is not retried; state 2 records it.
                listener.setState((byte) 27);
                state = 2;
                break;
            }

            //检测数据完整性
            if (!isExpectedFound()) {
                // A body without the expected text is fetched again.
                continue;
            }

            //完毕
            state = 1;
            //回调接口onResponse，可以从这里获取到网页抓取的数据
            listener.onResponse();
            break;
        }
    }

    /** 
     * 判断抓取到的网页数据是否完整
     * 即判断网页中是否有指定的字符串expected
     *
     * @return 有：true
     * 		   else：false
     */
    private boolean isExpectedFound()
    {
        boolean ret = false;

        // A missing or empty body counts as incomplete.
        if (data != null && data.length > 0)
        {
            String str = null;

            try {
                // encoding holds the value from the latest successful response. If the platform
                // does not support it, the default charset is used.
                str = new String(data, encoding);
            }
            catch (UnsupportedEncodingException ex) {
                str = new String(data);
            }

            // indexOf("") returns 0, so with the default empty expected string any non-empty body
            // passes.
            if (str.indexOf(expected) != -1)
            {
                ret = true;
                System.out.println("Data is correct!");
            }
        }

        return ret;
    }

    /** 
     * 设置网页内容的有效性的判断依据，请在请求前设置
     * 
     * @param _exp 网页内容中被期望出现的字符串
     */
    public final void setExpected(String _exp)
    {
        expected = _exp;
    }


    /**
     * 获取网页原始内容
     * @return 字符串
     */
    public final String getContent()
    {
        String ret = null;
        try
        {
            // Meant for use after onResponse: data is null until a body has been read, and
            // encoding is null until a successful response arrives. Decoding uses the same charset
            // fallback as isExpectedFound.
            ret = new String(data, encoding);
        }
        catch (UnsupportedEncodingException ex)
        {
        	ret = new String(data);
            ex.printStackTrace();
        }
        
        return ret;
    }
}
