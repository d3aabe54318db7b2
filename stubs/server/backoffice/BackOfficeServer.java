/*
 * Stand-in for the restaurant back-office server that the pad talks to over TCP
 * (obmevex.common.service.RemoteService, TcpFunc and notify.NotifyListener): one thread per
 * connection; a request ends with byte 4; replies are JSON text + byte 4, except GetImageData,
 * which gets the raw file bytes and then the close. Pads registered with "listenregister" keep
 * their socket and get "{ON}" heartbeats and the pushed notices of every change.
 * The business side is BackOfficeService; the data comes from stubs/server/seed.json.
 */
package backoffice;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class BackOfficeServer {

	/** the pad drops its listener after 30 s without data */
	static final long HEARTBEAT_MILLIS = 10000;
	/** frames sent back to back could reach the pad in one read and be taken as one */
	static final long FRAME_GAP_MILLIS = 200;

	private final int port;
	private final File seed;
	private ServerSocket serverSocket;
	private BackOfficeService service;
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();
	private final Set<Socket> sockets = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
	private final AtomicLong accepted = new AtomicLong();
	private volatile boolean verbose = false;

	/** port 0 takes a free port; seedPath is the seed JSON (images are found next to it) */
	public BackOfficeServer(int port, String seedPath) {
		this.port = port;
		this.seed = new File(seedPath);
	}

	public synchronized void start() throws IOException {
		try {
			service = new BackOfficeService(seed, new BackOfficeService.Pusher() {
				public void push(JSONObject notice) {
					log("push " + notice);
					for (Listener l : listeners) l.queue.offer(notice.toString());
				}
			});
		} catch (JSONException e) {
			throw new IOException("bad seed " + seed + ": " + e.getMessage(), e);
		}
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		final ServerSocket ss = serverSocket;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (!ss.isClosed()) {
					try {
						final Socket s = ss.accept();
						final long seq = accepted.incrementAndGet();
						sockets.add(s);
						Thread c = new Thread(new Runnable() {
							public void run() {
								serve(s, seq);
							}
						}, "backoffice-conn-" + seq);
						c.setDaemon(true);
						c.start();
					} catch (IOException e) {
						// closed by stop()
					}
				}
			}
		}, "backoffice-accept");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** a back-office edit of one kind of master data ("Product", "UserLogin", ...): its sync version moves on */
	public void bumpDataVersion(String name) throws JSONException {
		service.bumpDataVersion(name);
	}

	/** a back-office delete of one image: it leaves the image list and the image version moves on */
	public void removeImage(String imageID) throws JSONException {
		service.removeImage(imageID);
	}

	/** the cashier settles one line of a bill (by its index): it comes back checked out */
	public void checkout(String billID, int line) throws JSONException {
		service.checkout(billID, line);
	}

	/** an older back office: its bill replies leave out these fields, on the bill and on each line */
	public void omitBillFields(String... names) {
		service.omitBillFields(names);
	}

	public synchronized void stop() {
		try {
			if (serverSocket != null) serverSocket.close();
		} catch (IOException e) {
		}
		for (Listener l : listeners) l.drop();
		for (Socket s : sockets) close(s);
	}

	private void log(String text) {
		if (verbose) System.out.println("backoffice: " + text);
	}

	private void serve(Socket s, long seq) {
		try {
			s.setTcpNoDelay(true);
			s.setSoTimeout(60000);
			byte[] raw = readFrame(new BufferedInputStream(s.getInputStream()));
			// a probe connects and closes without a word
			if (raw == null) return;
			JSONObject req;
			try {
				req = new JSONObject(new String(raw, "UTF-8"));
			} catch (JSONException e) {
				reply(s, BackOfficeService.fail("", "", "请求格式错误"));
				return;
			}
			String type = req.optString("RequstType");
			log(type + " " + (req.has("ServiceName") ? req.optString("ServiceName") + " " + req.opt("DataValue") : req.optString("DeviceID")));
			if ("listenregister".equals(type)) {
				listen(s, req, seq);
			} else if ("listenunregister".equals(type)) {
				// only registrations made before this connection: the pad registers anew right after
				for (Listener l : listeners) {
					if (l.seq < seq && l.deviceId.equals(req.optString("DeviceID"))) l.drop();
				}
			} else if ("calldataservice".equals(type)) {
				byte[] data = service.imageData(req);
				if (data != null) s.getOutputStream().write(data);
			} else if ("CommonJService.TJService".equals(req.optString("PackageName"))
					&& "CheckIsValidSession".equals(req.optString("ServiceName"))) {
				JSONObject body = req.optJSONObject("DataValue");
				boolean known = false;
				for (Listener l : listeners) known |= body != null && l.sessionId.equals(body.optString("SessionID"));
				reply(s, known ? BackOfficeService.ok(null) : BackOfficeService.fail("", "", "会话无效"));
			} else {
				reply(s, service.call(req));
			}
		} catch (Exception e) {
			log("connection " + seq + ": " + e);
		} finally {
			close(s);
		}
	}

	/** bytes up to byte 4 (or the end of the stream); null when nothing came */
	private static byte[] readFrame(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != 4) buf.write(b);
		return b == -1 && buf.size() == 0 ? null : buf.toByteArray();
	}

	private static void reply(Socket s, JSONObject r) throws IOException {
		writeFrame(s.getOutputStream(), r.toString());
	}

	/** one write per frame, so heartbeats and notices never share a packet with another frame */
	private static void writeFrame(OutputStream out, String text) throws IOException {
		byte[] body = text.getBytes("UTF-8");
		byte[] frame = new byte[body.length + 1];
		System.arraycopy(body, 0, frame, 0, body.length);
		frame[body.length] = 4;
		out.write(frame);
		out.flush();
	}

	private void close(Socket s) {
		sockets.remove(s);
		try {
			if (!s.isClosed()) s.shutdownOutput();
		} catch (IOException e) {
		}
		try {
			s.close();
		} catch (IOException e) {
		}
	}

	private void listen(Socket s, JSONObject req, long seq) throws IOException, JSONException {
		final Listener l = new Listener(s, req, seq);
		writeFrame(s.getOutputStream(), new JSONObject().put("Success", true).put("ErrCode", "").put("ErrMessage", "")
				.put("SessionID", l.sessionId).toString());
		listeners.add(l);
		l.writer = new Thread(l, "backoffice-push-" + seq);
		l.writer.setDaemon(true);
		l.writer.start();
		// the pad never sends on this socket: reading only notices when it goes away
		s.setSoTimeout(0);
		InputStream in = s.getInputStream();
		try {
			while (in.read() != -1) {
			}
		} catch (IOException e) {
		}
		l.drop();
	}

	/** one registered pad: its socket, and a writer thread sending notices and heartbeats */
	private class Listener implements Runnable {
		final Socket socket;
		final long seq;
		final String deviceId;
		final String sessionId;
		final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
		volatile boolean closed = false;
		volatile Thread writer;

		Listener(Socket socket, JSONObject req, long seq) {
			this.socket = socket;
			this.seq = seq;
			this.deviceId = req.optString("DeviceID");
			this.sessionId = "S" + seq;
		}

		public void run() {
			try {
				Thread.sleep(FRAME_GAP_MILLIS);
				while (!closed) {
					String frame = queue.poll(HEARTBEAT_MILLIS, TimeUnit.MILLISECONDS);
					if (closed) break;
					writeFrame(socket.getOutputStream(), frame == null ? "{ON}" : frame);
					Thread.sleep(FRAME_GAP_MILLIS);
				}
			} catch (InterruptedException e) {
			} catch (IOException e) {
				log("listener " + sessionId + " gone: " + e);
			}
			drop();
		}

		void drop() {
			closed = true;
			listeners.remove(this);
			close(socket);
			if (writer != null && writer != Thread.currentThread()) writer.interrupt();
		}
	}

	/** args: [port, default 9980] [seed path, default stubs/server/seed.json] */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 9980;
		String seedPath = args.length > 1 ? args[1] : "stubs/server/seed.json";
		BackOfficeServer server = new BackOfficeServer(port, seedPath);
		server.verbose = true;
		server.start();
		System.out.println("back-office stand-in listening on " + InetAddress.getLoopbackAddress().getHostAddress() + ":"
				+ server.getPort() + " (seed " + seedPath + ")");
		new CountDownLatch(1).await();
	}
}
