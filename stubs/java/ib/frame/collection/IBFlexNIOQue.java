/*
 * Stand-in for the maker's framework library (ib.frame), which no registry serves: only what the
 * alerter calls. A first-in first-out queue of byte records kept in one file, so that queued
 * records outlive a restart and other processes can use the same file. The file starts with the
 * offset of the head record; each record is its length (int) followed by its bytes. Every access
 * holds the file lock.
 */
package ib.frame.collection;

import ib.frame.exception.SysException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class IBFlexNIOQue {

	private static final int HEADER = 8;

	private final FileChannel channel;

	public IBFlexNIOQue(String path) throws SysException {
		try {
			Path file = Paths.get(path).toAbsolutePath();
			Files.createDirectories(file.getParent());
			channel = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE);
		} catch (IOException e) {
			throw new SysException("cannot open queue " + path, e);
		}
	}

	public boolean isClosed() {
		return !channel.isOpen();
	}

	public synchronized void putToTail(ByteBuffer record) throws SysException {
		try (FileLock lock = channel.lock()) {
			if (channel.size() < HEADER) {
				writeHead(HEADER);
			}
			long tail = channel.size();
			ByteBuffer out = ByteBuffer.allocate(4 + record.remaining());
			out.putInt(record.remaining()).put(record.duplicate()).flip();
			writeFully(out, tail);
			channel.force(false);
		} catch (IOException e) {
			throw new SysException("cannot write queue", e);
		}
	}

	/**
	 * @return the next record, ready to read, or null when the queue is empty
	 */
	public synchronized ByteBuffer getFromHead() throws SysException {
		try (FileLock lock = channel.lock()) {
			long size = channel.size();
			if (size <= HEADER) {
				return null;
			}
			long head = readFully(ByteBuffer.allocate(8), 0).getLong();
			if (head >= size) {
				// 모두 읽었으면 파일을 비운다
				channel.truncate(HEADER);
				writeHead(HEADER);
				return null;
			}
			int length = readFully(ByteBuffer.allocate(4), head).getInt();
			ByteBuffer record = readFully(ByteBuffer.allocate(length), head + 4);
			writeHead(head + 4 + length);
			channel.force(false);
			return record;
		} catch (IOException e) {
			throw new SysException("cannot read queue", e);
		}
	}

	private void writeHead(long head) throws IOException {
		writeFully(ByteBuffer.allocate(8).putLong(head).flip(), 0);
	}

	private void writeFully(ByteBuffer buf, long position) throws IOException {
		while (buf.hasRemaining()) {
			position += channel.write(buf, position);
		}
	}

	private ByteBuffer readFully(ByteBuffer buf, long position) throws IOException {
		while (buf.hasRemaining()) {
			int n = channel.read(buf, position);
			if (n < 0) {
				throw new IOException("queue file is cut short");
			}
			position += n;
		}
		buf.flip();
		return buf;
	}
}
