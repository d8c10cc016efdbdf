/*
 * Sends one HTTP POST to a configured URL, optionally as multipart/form-data built from string
 * params and uploaded files, and keeps the status, message, content type and a text or binary body
 * on the object. Callers fill headers, params, files and a free-form store through chained
 * setters, then call post() on the current thread or postThread() to run it on a new one. post()
 * goes through a fixed sequence of steps, and a failing step stores a negative error code in
 * responseCode, saves the exception and returns through onException. Success and failure both
 * notify the OnEventListener with this object and then call close(), so the listener reads results
 * before the connection is dropped.
 */
package pellabex.android.solah.sys.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * http 통신을 위한 클래스입니다.
 * */
public class CatHttp {

	public static final int CONNECT_TIMEOUT = 5000;
	public static final int READ_TIMEOUT = 5000;
	public static final String CHARSET = "UTF-8";
	public static final String LINE_FEED = "\r\n";
	public static final String BOUNDARY = "^-----^";
	public static final String TWO_HYPHENS = "--";
	/**
	 * Each part opens with two hyphens, the boundary and CRLF; the closing line adds two more
	 * hyphens after the boundary.
	 */
	public static final String DELIMITER = TWO_HYPHENS + BOUNDARY + LINE_FEED;
	
	/**
	 * Negative codes replace the HTTP status in responseCode, so a value below zero marks a local
	 * failure: -1 to -7 cover setup, -106 the upload write and -207 to -214 the response read.
	 */
	public static final int ERROR_MALFORMED_URL_EXCEPTION = -1;
	public static final int ERROR_DONT_OPEN_CONNECTION = -2;
	public static final int ERROR_DONT_SET_METHOD = -3;
	public static final int ERROR_DONT_OPEN_OUTPUT_STREAM = -4;
	public static final int ERROR_DONT_OPEN_WRITER = -5;
	public static final int ERROR_DONT_UNKNWON_HOST = -6;
	public static final int ERROR_DONT_DISCONNECT_INTERNET = -7;
	
	public static final int ERROR_DONT_WRITE_STREAM = -106;

	
	public static final int ERROR_DONT_READ_RESPONSE_CODE = -207;
	public static final int ERROR_DONT_READ_RESPONSE_MESSAGE = -208;
	public static final int ERROR_RESPONSE_CONTENT_LENGTH = -209;
	public static final int ERROR_INPUT_STREAM_READER = -210;
	public static final int ERROR_BUFFERED_INPUT_STREAM = -211;
	public static final int ERROR_BUFFERED_INPUT_STREAM_READ = -212;
	public static final int ERROR_BUFFERED_INPUT_STREAM2 = -213;
	public static final int ERROR_BUFFERED_INPUT_STREAM_READ2 = -214;
	

	
	/**
	 * http 통신의 결과를 이벤트 구독하기 위한 리스너 인터페이스입니다.
	 * */
	public interface OnEventListener {
		public void onResult(CatHttp http);
	}
	
	/**
	 * 업로드하기 위한 클래스입니다.
	 * */
	public static class UploadFile {
		/**
		 * name becomes the form field name, fileName the filename attribute and the source for the
		 * guessed part type, and bytes are written raw as the part body.
		 */
		public final String name;
		public final String fileName;
		public final byte[] bytes;
		
		public UploadFile(String name, String fileName, byte[] bytes) {
			this.name = name;
			this.fileName = fileName;
			this.bytes = bytes;
		}
	}
	
	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	/** 바이너리 파일 여부 */
	private boolean isBinary = false;
	/** 응답 컨텐츠의 길이 */
	private int responseContentLength = 0;;
	/** 응답 컨텐츠 */
	private String responseContents;
	/** 응답 바이너리 데이타 */
	private byte[] responseBytes;
	/** 응답 컨텐츠의 타입 */
	private String responseContentType;
	
	/** 요청 method */
	private String requestMethod;
	/** 요청 URL */
	private String requestUrl;
	/** 요청 헤더 */
	private HashMap<String, String> requestHeaders = new HashMap<>();
	/** 요청 파라메터들 */
	private HashMap<String, String> params = new HashMap<>();
	/** 업로드 파일 */
	private Hashtable<String, UploadFile> files = new Hashtable<>();
	/** 내부 저장소 */
	private Hashtable<String, Object> stores = new Hashtable<>();
	
	/** 응답 코드 */
	private int responseCode;
	/** 응답 메시지 */
	private String responseMessage;
	/** 연결 */
	HttpURLConnection conn = null;
	/** 예외 로그 */
	private Exception _exception;
	/** 안전한 객체잠금 */
	private Object safeLock = new Object();
	/** 이벤트 리스너 */
	private OnEventListener onEventListener;
	/** context */
	private Context context;
	
	//////////////////////////////////////////////////////////////////////////////////////////
	
	public synchronized String getRequstUrl() { return this.requestUrl; }
	public synchronized String getRequestMethod() { return this.requestMethod; }
	public synchronized int getResponseCode() { return this.responseCode; }
	public synchronized String getResponseMessage() { return this.responseMessage; }
	public synchronized String getResponseContentType() { return this.responseContentType; }
	
	/**
	 * responseCode starts at 0, which is neither an HTTP status nor an error code, until post()
	 * sets it.
	 */
	public CatHttp(Context context, String requestUrl, OnEventListener onEventListener) {
		this.context = context;
		this.requestUrl = requestUrl;
		this.onEventListener = onEventListener;
		this.responseCode = 0;
		
	}
	
	public synchronized boolean isBinary() { return this.isBinary; }
	public int getResponseContentLength() { return this.responseContentLength; }
	public String getResponseContents() { return this.responseContents; }
	public byte[] getResponseBytes() { return this.responseBytes; }

	public synchronized String getRequestHeader(String key) { return requestHeaders.get(key); }
	public synchronized CatHttp setRequestHeader(String key, String value) { requestHeaders.put(key, value); return this; }
	
	public synchronized String getParam(String key) { return params.get(key); }
	public synchronized CatHttp setParams(String key, String value) { params.put(key, value); return this; }
	
	public synchronized UploadFile getUploadFile(String key) { return files.get(key); }
	/**
	 * The map key is not written anywhere; the field name in the part comes from uploadFile.name,
	 * and Hashtable throws NullPointerException for a null key or file.
	 */
	public synchronized CatHttp setUplaodFile(String key, UploadFile uploadFile) { files.put(key, uploadFile); return this; }
	
	public synchronized Object getStore(String key) { return stores.get(key); }
	/**
	 * post() does not send the store; it carries caller objects that the listener can read back
	 * from the CatHttp it receives.
	 */
	public synchronized CatHttp setStore(String key, Object value) { stores.put(key, value); return this; }
	
	public Exception getException() { return this._exception; }
	
	///////////////////////////////////////////////////////////////////////////////////////
	
	public CatHttp postThread() {
		// Returns at once, and the results reach the caller only through the listener, which runs
		// on the worker thread.
		new Thread(() -> post()).start();
		return this;
	}

	public CatHttp post() {
		
		requestMethod = "POST";
		
		URL url = null;
		try {
			url = new URL(requestUrl);
		} catch (MalformedURLException e) {
			responseCode = ERROR_MALFORMED_URL_EXCEPTION;
			return onException(e);
		}
		
		try {
			conn = (HttpURLConnection)url.openConnection();
		} catch (IOException e) {
			responseCode = ERROR_DONT_OPEN_CONNECTION;
			return onException(e);
		} 
		// CONNECT_TIMEOUT is in milliseconds, so connecting gives up after 5 seconds.
		conn.setConnectTimeout(CONNECT_TIMEOUT);

		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e) {
			responseCode = ERROR_DONT_SET_METHOD;
			return onException(e);
		}
		
		// 파라메터 또는 업로드 파일들이 있다면 멀티파일로 설정합니다.
		if(this.params.size() > 0 || this.files.size() > 0) {
			// The boundary in this header is what lets the server split the body written below
			// with DELIMITER.
			conn.setRequestProperty("Content-Type", "multipart/form-data;charset=" + CHARSET + ";boundary=" + BOUNDARY);
			conn.setRequestProperty("ENCTYPE", "multipart/form-data");
		}
		
		// 헤더들을 등록합니다.
		if(this.requestHeaders.size() > 0) {
			for(Map.Entry<String, String> header : requestHeaders.entrySet()) {
				String key = header.getKey();
				String value = header.getValue();
				conn.setRequestProperty(key, value);
			}
		}
		
		conn.setDoInput(true); 
		conn.setDoOutput(true); 
		conn.setUseCaches(false); 
		
		// The network check comes before getOutputStream, the call that connects, so an offline
		// device fails with -7 and a null exception that onException turns into a generic one.
		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		if(!isConnected) {
			responseCode = ERROR_DONT_DISCONNECT_INTERNET;
			return onException(null);
		}
		
		OutputStream os;
		try {
			os = conn.getOutputStream();
		} catch (IOException e) {
			responseCode = ERROR_DONT_OPEN_OUTPUT_STREAM;
			return onException(e);
		}
		PrintWriter writer;
		try {
			// Autoflush acts only on println, so each block of append calls is flushed by hand to
			// keep the text ahead of the raw bytes written straight to os.
			writer = new PrintWriter(new OutputStreamWriter(os, CHARSET), true);
		} catch (UnsupportedEncodingException e) {
			responseCode = ERROR_DONT_OPEN_WRITER;
			return onException(e);
		}
		String line;
		
		if(this.params.size() > 0) {
			// For a param ("id", "7") the body gets the delimiter, Content-Disposition: form-data;
			// name="id" and CRLF, an empty CRLF line, then 7 and CRLF.
			for(Map.Entry<String, String> param : params.entrySet()) {
				String name = param.getKey();
				String value = param.getValue();
				writer.append(DELIMITER);
				writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
				writer.append(LINE_FEED);
				writer.append(value).append(LINE_FEED);
				writer.flush();
			}
		}
		if(this.files.size() > 0) {
			for(Map.Entry<String, UploadFile> file : files.entrySet()) {
				String key = file.getKey();
				UploadFile uploadFile = file.getValue();
				writer.append(DELIMITER);
				writer.append("Content-Disposition: form-data; name=\"" + uploadFile.name + "\"; filename=\"" + uploadFile.fileName + "\"").append(LINE_FEED);
				// The part type is guessed by URLConnection from the file name's extension.
				writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(uploadFile.fileName)).append(LINE_FEED);
				writer.append(LINE_FEED);
				writer.flush();
				
				try {
					// Bytes go directly to os after the writer flush, so they land between the
					// part headers and the CRLF appended next.
					os.write(uploadFile.bytes, 0, uploadFile.bytes.length);
					os.flush();
				} catch (IOException e) {
					responseCode = ERROR_DONT_WRITE_STREAM;
					return onException(e);
				}
				
				writer.append(LINE_FEED);
				writer.flush();
			}
		}
		
		if(this.params.size() > 0 || this.files.size() > 0) {
			// The closing boundary with trailing hyphens ends the multipart body, and closing the
			// writer also closes os.
			writer.append(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS).append(LINE_FEED);
			writer.flush();
			writer.close();
		}
		
		// Still needed when no params or files were written, because the writer was not closed
		// then; a failure here is only printed.
		try {
	        os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			// Reading the status sends the request if it has not gone yet; from here responseCode
			// holds the HTTP status unless a later step overwrites it.
			responseCode = conn.getResponseCode();
		} catch (IOException e) {
			responseCode = ERROR_DONT_READ_RESPONSE_CODE;
			return onException(e);
		}
		try {
			responseMessage = conn.getResponseMessage();
		} catch (IOException e) {
			responseCode = ERROR_DONT_READ_RESPONSE_MESSAGE;
			return onException(e);
		}
		responseContentType = conn.getContentType();

		isBinary = false;
		// A content type containing "text/" in any case is read as text; a missing type or
		// anything else, such as application/json, is read as binary.
		if(responseContentType != null && responseContentType.toLowerCase().indexOf("text/") >= 0)
			isBinary = false;
		else
			isBinary = true;

		// Reset before reading, so a text reply leaves responseBytes null and a binary one leaves
		// responseContents empty.
		responseContents = "";
		responseBytes = null;
		if(isBinary == false) {
			BufferedReader reader = null;
			try {
				// Non-200 responses are read from the error stream; when getErrorStream() returns
				// null there is no body and the contents stay empty.
				InputStream es = null;
				if(responseCode == 200)
					reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				else if((es = conn.getErrorStream()) != null)
					reader = new BufferedReader(new InputStreamReader(es));
				// Lines are joined with \n, so CRLF endings become LF and each line, the last
				// included, ends with a newline.
				while(reader != null && (line = reader.readLine()) != null)
					responseContents += line + "\n";
			} catch (IOException e) {
				responseCode = ERROR_INPUT_STREAM_READER;
				return onException(e);
			}
		} else {
			// getContentLength gives -1 when the length is unknown, which sends the read to the
			// chunked branch below.
			responseContentLength = conn.getContentLength(); 
			if(responseContentLength > 0) {
				
				InputStream is = null;
				try {
					if(responseCode == 200)
						is = new BufferedInputStream(conn.getInputStream()); 
					else
						is = new BufferedInputStream(conn.getErrorStream()); 
						
				} catch (IOException e) {
					responseCode = ERROR_BUFFERED_INPUT_STREAM;
					return onException(e);
				}
				responseBytes = new byte[responseContentLength]; 
		        int bytesRead = 0; 
		        int offset = 0;
		        // read may return fewer bytes than asked, so offset advances until the array is
		        // full or the stream ends; a length of 10000 might fill with reads of 8192 and
		        // 1808.
		        while (offset < responseContentLength) { 
		        	try {
		        		bytesRead = is.read(responseBytes, offset, responseBytes.length - offset);
					} catch (IOException e) {
						responseCode = ERROR_BUFFERED_INPUT_STREAM_READ;
						return onException(e);
					}
		            if (bytesRead == -1) 
		                break; 
		            offset += bytesRead; 
		        }
		        try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

		        // A stream that ends early leaves offset below the declared length, reported as
		        // -209 with both counts in the message.
		        if (offset != responseContentLength) {
		        	responseCode = ERROR_RESPONSE_CONTENT_LENGTH;
		        	return onException(new IOException("Only read " + offset + " bytes; Expected " + responseContentLength + " bytes"));
		        }
			
			} else {
				
				// With no length, the body is read in 4096-byte chunks into a growing buffer until
				// read returns -1; this branch reads only getInputStream, so a status that makes
				// it throw is reported as -213.
				InputStream is = null;
				try {
					is = new BufferedInputStream(conn.getInputStream());
				} catch (IOException e) {
					responseCode = ERROR_BUFFERED_INPUT_STREAM2;
					return onException(e);
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] byteChunk = new byte[4096];
				int n;
				
				while(true) {
					try {
						n = is.read(byteChunk);
					} catch (IOException e) {
						responseCode = ERROR_BUFFERED_INPUT_STREAM_READ2;
						return onException(e);
					}
					if(n == -1)
						break;
					baos.write(byteChunk, 0, n);
				}
				responseBytes = baos.toByteArray();
			}
		}
		
		if(this.onEventListener != null)
			this.onEventListener.onResult(this);
		
		this.close();
		
		return this;
	}
	
	/**
	 * Every failure returns through here: a null exception becomes a generic one, the listener
	 * sees the error code already in responseCode, and the connection is closed.
	 */
	private CatHttp onException(Exception e) {
		if(e != null) {
			e.printStackTrace();
			_exception = e;
		} else {
			_exception = new Exception("Unknown exception.");
		}
		if(this.onEventListener != null)
			this.onEventListener.onResult(this);
		
		this.close();
		
		return this;
	}
	
	/**
	 * Guarded by safeLock rather than the object monitor, so it does not wait for synchronized
	 * getters; clearing conn makes a second close do nothing.
	 */
	public void close() {
		synchronized(safeLock) {
			try {
				if(conn != null) {
					conn.disconnect();
					conn = null;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
