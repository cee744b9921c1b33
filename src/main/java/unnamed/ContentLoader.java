/*
 * Downloads a URL on its own thread and reports the outcome to a PaymentScreen. request stores the
 * target and starts the thread, and run repeats the fetch until the decoded text contains the
 * expected marker, the time budget runs out or the attempts are used up. On success it calls
 * listener.onResponse, after which getText can decode the stored bytes; each failure path sets the
 * listener to the same state. status is -1 before start, 0 while running, 1 on success and 2 after
 * a SecurityException.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * 打开一个URL，读入数据并判断。
 */
public final class ContentLoader extends Thread {

	private PaymentScreen listener;

	private int status;

	private long startTime;
	private int attempts;

	private long timeout = 1000 * 60 * 3;
	private int maxAttempts = 3;

	private String url;
	private byte[] data;

	private String encoding = null;
	private String expected = "";

	public ContentLoader() {
		expected = "";
	}

	public final void request(String url, long timeout, int maxAttempts, PaymentScreen listener) 
	{
		status = -1; 
		
		this.url = url;
		this.timeout = timeout;
		this.maxAttempts = 3;
		this.listener = listener;

		System.out.println("start to connect " + url);

		data = null;
		// This is Thread.start, so a loader can serve only one request; calling request again on
		// the same object throws IllegalThreadStateException.
		start();
	}

	/**
	 * Data loader thread.
	 */
	public final void run() {
		status = 0;

		// Register time out
		startTime = GameCanvas.time();
		attempts = 0;
		// Try loading data from gateway.
		// If attempt limit has reached or timeout has passed, abort.
		while (true) {
			boolean abort = false;

			// Time out
			if (GameCanvas.time() - startTime >= timeout) {
				abort = true;
				System.out.println("Time out!");
				listener.setState((byte) 27);
			}
			// Attempt has reached
			else if (++attempts == maxAttempts) {
				abort = true;
				System.out.println("Attempt is up!");
				listener.setState((byte) 27);
			}

			if (abort || status == 1) {
				break;
			}

			try {
				// Open connection and read in data
				HttpConnection httpCon = null;
				InputStream ins = null;
				ByteArrayOutputStream bout = null;
				try {
					// 如果是移动网关
					String hostAddr = "";
					String connectUrl = url;
					// For gateway URLs the host segment after the scheme is sent in the
					// X-Online-Host header, and the path is appended to the gateway prefix.
					if (connectUrl.startsWith("http://wap.gamesite.example")) {
						String hostPath = connectUrl.substring(7);
						hostAddr = hostPath.substring(0, hostPath.indexOf('/'));
						connectUrl = "http://wap.gamesite.example"
								+ hostPath.substring(hostPath
										.indexOf('/'));
					}
					// set host addr
					httpCon = (HttpConnection) Connector.open(connectUrl);
					httpCon.setRequestProperty("X-Online-Host", hostAddr);
					// check response code
					int responseCode = httpCon.getResponseCode();
					// A non-OK response becomes an IOException, which the outer catch turns into
					// another attempt.
					if (responseCode != HttpConnection.HTTP_OK) {
						throw new IOException("ResponseCode : " + responseCode);
					}
					encoding = httpCon.getEncoding();
					if (encoding == null) {
						encoding = "UTF-8";
					}
					System.out.println("charCode = " + encoding);
					// get input stream
					ins = httpCon.openInputStream();
					bout = new ByteArrayOutputStream();

					// read buffer
					int read = 0;
					int size = (int) httpCon.getLength();
					int bytesRead = 0;
					// With a known length the bytes go straight into an array of that size;
					// otherwise the stream is copied in 8-byte chunks until end of stream.
					if (size > 0) {
						// Try reading in data
						data = new byte[size];
						while (bytesRead != size && read != -1) {
							bytesRead += (read = ins.read(data, bytesRead, size - bytesRead));
						}
					} else {
						byte l_buf[] = new byte[8];
						while ((read = ins.read(l_buf)) != -1) {
							bout.write(l_buf, 0, read);
							bout.flush();
						}
						data = bout.toByteArray();
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Only these two types are rethrown, so the outer handlers can tell a retry
					// (IOException, continue) from giving up (SecurityException, status 2).
					if (e instanceof IOException) {
						throw new IOException();
					} else if (e instanceof SecurityException) {
						throw new SecurityException();
					}
				} finally {
					// close streams and connections
					if (ins != null) {
						try {
							ins.close();
						} catch (IOException ioe) {
						}
					}
					if (bout != null) {
						try {
							bout.close();
						} catch (IOException ioe) {
						}
					}
					if (httpCon != null) {
						try {
							httpCon.close();
						} catch (IOException ioe) {
						}
					}
				}
				System.out.println("Data received : " + data.length  + " bytes");
			} catch (IOException ioe) {
				ioe.printStackTrace();
				continue;
			} catch (SecurityException se) {
				listener.setState((byte) 27);;
				status = 2;
				break;
			}

			// Check data
			if (verify()) {
				status = 1;
				listener.onResponse();
				break;
			}
		}
	}

	/**
	 * Checks the validity of data.
	 *
	 */
	private boolean verify() {

		boolean result = false;
		if (data != null && data.length > 0) {
			// check 'expected'
			String receivedText = null;
			try {
				// Decodes with the response encoding, which is UTF-8 when the server named none,
				// and falls back to the platform default if that encoding is unsupported.
				receivedText = new String(data, encoding);
			} catch (UnsupportedEncodingException e) {
				receivedText = new String(data);
			}
			int index = receivedText.indexOf(expected);
			if (index != -1) {
				result = true;
				System.out.println("Data is correct!");
			}
		}
		return result;
	}

	public final void setExpected(String expected) {
		this.expected = expected;
	}

	public final String getText() {//获取返回的数据，并返回成string
		String str = null;
		try {
			str = new String(data, encoding);
		} catch (UnsupportedEncodingException e) {
			str = new String(data);
			e.printStackTrace();
		}
		return str;
	}
	
}
