/*
 * Stand-in for the maker's PDU library (ib.pdu), which no registry serves: only what the alerter
 * calls. Encoded as fault code and type (int each), then fault id and source, each as its UTF-8
 * length (int, -1 for null) and bytes.
 */
package ib.pdu.bridge.internal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class MPduFaultInfo {

	private int faultCode;
	private int faultType;
	private String faultId;
	private String faultSource;

	public int getFaultCode() {
		return faultCode;
	}

	public void setFaultCode(int faultCode) {
		this.faultCode = faultCode;
	}

	public int getFaultType() {
		return faultType;
	}

	public void setFaultType(int faultType) {
		this.faultType = faultType;
	}

	public String getFaultId() {
		return faultId;
	}

	public void setFaultId(String faultId) {
		this.faultId = faultId;
	}

	public String getFaultSource() {
		return faultSource;
	}

	public void setFaultSource(String faultSource) {
		this.faultSource = faultSource;
	}

	public void clear() {
		faultCode = 0;
		faultType = 0;
		faultId = null;
		faultSource = null;
	}

	/**
	 * @return the encoded fault, ready to read
	 */
	public ByteBuffer encode() {
		byte[] id = bytes(faultId);
		byte[] source = bytes(faultSource);
		ByteBuffer buf = ByteBuffer.allocate(16 + length(id) + length(source));
		buf.putInt(faultCode).putInt(faultType);
		put(buf, id);
		put(buf, source);
		buf.flip();
		return buf;
	}

	public void decode(ByteBuffer buf) {
		faultCode = buf.getInt();
		faultType = buf.getInt();
		faultId = get(buf);
		faultSource = get(buf);
	}

	private static byte[] bytes(String s) {
		return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
	}

	private static int length(byte[] b) {
		return b == null ? 0 : b.length;
	}

	private static void put(ByteBuffer buf, byte[] b) {
		buf.putInt(b == null ? -1 : b.length);
		if (b != null) {
			buf.put(b);
		}
	}

	private static String get(ByteBuffer buf) {
		int length = buf.getInt();
		if (length < 0) {
			return null;
		}
		byte[] b = new byte[length];
		buf.get(b);
		return new String(b, StandardCharsets.UTF_8);
	}
}
