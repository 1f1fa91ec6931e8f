/*
 * Provides building blocks for a byte-frame command protocol: parsers that match a received byte
 * list field by field, and executors that send a request and then wait for, queue or forward
 * responses. FrameParser links FrameField objects into a chain. A field that matches its leading
 * bytes hands the rest of the list, past its getLength, to the next field, so one failure fails
 * the frame. AnalyzerChain does the same with FieldAnalyzer objects that can look each other up.
 * AbortableTransaction holds an abort flag and a sibling list, and PollingTransaction queues
 * responses from onResponse and polls them in 10 ms steps.
 */
package com.ralvivan.support.util;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ProtocolTypes
{
	public static final class FrameChains {


		/**
		 * Runs an ordered list of analyzers over one frame, with each analyzer consuming its own
		 * length from the front of what is left.
		 */
		public static final class AnalyzerChain {
			//这里使用一个集合来管理所有的分析器。
			private final ArrayList<FieldAnalyzer> analyzers = new ArrayList<FieldAnalyzer>();

			//这个构造方法生成了自己和各个分析器的关联，
// 			以及把各个分析器放入了集合。
			private AnalyzerChain(FieldAnalyzer... analyzers) {
				// Each analyzer is bound before it is stored, so during decode it can reach any
				// other analyzer of this chain through findAnalyzer.
				for (int i = 0; i < analyzers.length; i++) {
					analyzers[i].bind(this);
					this.analyzers.add(analyzers[i]);
				}
			}

			//这个静态方法用于初始化这个类。
			protected final static AnalyzerChain of(FieldAnalyzer... analyzers) {
				return new AnalyzerChain(analyzers);
			}

			//依次用每个分析器解析数据，每解析完一个就跳过它的长度，任何一个失败则返回false。
			public final boolean analyze(List<Byte> data) {
				// Works on a copy, so the sublist views taken below are backed by this copy rather
				// than by the caller's list.
				List<Byte> data2 = new ArrayList<Byte>();
				data2.addAll(data);

				for (int i = 0; i < analyzers.size(); i++) {
					if (!analyzers.get(i).decode(data2)) return false;
					// getLength is read after decode, so an analyzer must know its consumed length
					// once decoded; with 10 bytes and a first length of 2, the next analyzer sees
					// the bytes at indices 2 to 9, and a length past the end makes subList throw
					// IndexOutOfBoundsException.
					data2 = data2.subList(analyzers.get(i).getLength(), data2.size());
				}
				return true;
			}

			//返回第一个属于给定类型的分析器，找不到则抛出异常。
			public final <T> T findAnalyzer(Class<T> clazz) {
				for (int i = 0; i < analyzers.size(); i++) {
					// The first match in chain order wins, so with two analyzers of one class the
					// earlier is returned; the unchecked cast cannot fail because isInstance
					// passed.
					if (clazz.isInstance(analyzers.get(i))) return (T) analyzers.get(i);
				}
				throw new IllegalArgumentException();
			}

			//这个就是一个分析器的类了。
			public static abstract class FieldAnalyzer {
				/**
				 * Set by bind in the chain constructor; it stays null for an analyzer that was
				 * never passed to of, and findAnalyzer then throws NullPointerException.
				 */
				AnalyzerChain owner;

				//绑定所属的分析器链。
				private final void bind(AnalyzerChain owner) {
					this.owner = owner;
				}

				/**
				 * The lookup covers the whole chain, including analyzers that have not decoded
				 * yet.
				 */
				protected final <T> T findAnalyzer(Class<T> clazz) {
					return this.owner.findAnalyzer(clazz);
				}

				//解析数据，成功返回true。
				protected abstract boolean decode(List<Byte> receivingQueue);

				/**
				 * The number of bytes this analyzer consumed; analyze uses it to advance to the
				 * next analyzer.
				 */
				public abstract int getLength();

				public abstract byte[] getBytes();
			}
		}


	}


	/**
	 * Sends one request and waits up to timeout for a response; an interrupt during the wait does
	 * not end it early but is restored on the thread afterwards.
	 */
	public static abstract class TimeoutTransaction<ResponseType extends Enum<ResponseType>, MyResponse extends CommandTransceiver.Response<ResponseType>, Parameter, Result>
			extends PollingTransaction<ResponseType, MyResponse, Parameter, Result> {
		/**
		 * Milliseconds, measured against SystemClock.elapsedRealtime inside waitForResponse.
		 */
		private final long timeout;

		public TimeoutTransaction(long timeout, AbortableTransaction.AbortPolicy abortPolicy, AbortableTransaction.AbortCapability abortMode, ResponseType... responseTypes) {
			super(abortPolicy, abortMode, responseTypes);
			this.timeout = timeout;
		}

		protected abstract byte[] encodeRequest(Parameter parameter);

		protected abstract Result parseResponse(MyResponse response);

		@Override
		public final Result execute(Parameter parameter) throws IOException {
			// prepare here does not clear queued responses, unlike BlockingTransaction, so a
			// response already in the queue is returned at once.
			prepare();
			return doExecute(parameter);
		}

		@Override
		protected final Result doExecute(Parameter parameter) throws IOException {
			try {
				send(encodeRequest(parameter));
				// Null when the timeout passes with no response.
				MyResponse response = waitForResponse(timeout);
				if (response == null)
					onFailed();
				return parseResponse(response);
			} catch (AbortableTransaction.AbortException ex) {
				ex.printStackTrace();
				return null;
			}
		}

		/**
		 * Called when no response came within the timeout, before the null result is parsed.
		 */
		protected void onFailed() {
		}

		public long getTimeout() {
			return timeout;
		}
	}

	/**
	 * Like TimeoutTransaction, but the wait lets InterruptedException propagate, and stale
	 * responses are dropped before each request.
	 */
	public static abstract class BlockingTransaction<ResponseType extends Enum<ResponseType>, MyResponse extends CommandTransceiver.Response<ResponseType>, Parameter, Result>
			extends PollingTransaction<ResponseType, MyResponse, Parameter, Result> {
		private final long timeout;

		public BlockingTransaction(long timeout, AbortableTransaction.AbortPolicy abortPolicy, AbortableTransaction.AbortCapability abortMode, ResponseType... responseTypes) {
			super(abortPolicy, abortMode, responseTypes);
			this.timeout = timeout;
		}

		protected abstract byte[] encodeRequest(Parameter parameter);

		protected abstract Result parseResponse(MyResponse response);

		@Override
		public final Result execute(Parameter parameter) throws IOException, InterruptedException {
			prepare();
			return doExecute(parameter);
		}

		@Override
		protected final Result doExecute(Parameter parameter) throws IOException, InterruptedException {
			try {
				send(encodeRequest(parameter));
				// awaitResponse returns null on timeout, and that null is passed to parseResponse.
				return parseResponse(awaitResponse(timeout));
			} catch (AbortableTransaction.AbortException ex) {
				ex.printStackTrace();
				return null;
			}
		}

		@Override
		protected void prepare() {
			super.prepare();
			// Runs after super.prepare, so any response queued before this execute is discarded
			// and cannot answer the new request.
			clearResponses();
		}
	}

	/**
	 * Forwards responses to a listener as they arrive instead of queuing them; it has no abort
	 * support.
	 */
	public static abstract class CallbackTransaction<ResponseType extends Enum<ResponseType>, MyResponse extends CommandTransceiver.Response<ResponseType>, Parameter, Result>
			extends CommandTransceiver.CommandExecutor<ResponseType, MyResponse, Parameter, Result> {
		private ResponseCallback<MyResponse> listener;

		public CallbackTransaction(ResponseType[] supportingResponseTypes) {
			super(supportingResponseTypes);
		}

		public final void setListener(ResponseCallback<MyResponse> listener) {
			this.listener = listener;
		}

		/**
		 * Routes this executor's response types to the listener from now on.
		 */
		protected final void run() {
			dispatch();
		}

		@Override
		protected final void onResponse(MyResponse response) {
			// With no listener set, the response is dropped.
			if (listener != null) listener.onResponse(response);
		}

		public static abstract class ResponseCallback<MyResponse> {
			protected abstract void onResponse(MyResponse response);
		}
	}

	/**
	 * Keeps every response in its own queue and lets callers take them with a timed wait, a
	 * blocking wait or a non-blocking poll; it has no abort support.
	 */
	public static abstract class QueuedTransaction<ResponseType extends Enum<ResponseType>, MyResponse extends CommandTransceiver.Response<ResponseType>, Parameter, Result>
			extends CommandTransceiver.CommandExecutor<ResponseType, MyResponse, Parameter, Result> {
		/**
		 * Unbounded; filled by onResponse and drained only by the wait and poll methods or
		 * clearQueue.
		 */
		private final LinkedBlockingQueue<MyResponse> queue2 = new LinkedBlockingQueue<MyResponse>();

		public QueuedTransaction(ResponseType... responseTypes) {
			super(responseTypes);
		}

		@Override
		protected final void onResponse(MyResponse response) {
			queue2.add(response);
		}

		//每10毫秒取一次响应，直到取到或超时；被中断时在返回前恢复中断标志。
		public final MyResponse waitForResponse(long timeout) {
			MyResponse r = null;
			boolean isInterrupted = false;
			// When hasResponseTypes is false, null is returned at once with no wait.
			if (hasResponseTypes) {
				long end = SystemClock.elapsedRealtime() + timeout;
				// The time check follows the poll, so at least one 10 ms poll runs even for a zero
				// timeout; with timeout 25, polls cover about 0–10, 10–20 and 20–30 ms before the
				// check sees the end passed.
				while (true) {
					if (r != null)
						break;
					try {
						r = queue2.poll(10, TimeUnit.MILLISECONDS);
					} catch (InterruptedException ex) {
						if (DebugLog.isEnabled())
							ex.printStackTrace();
						// The caught exception clears the thread's interrupt status, so later
						// polls still block normally until the flag is restored below.
						isInterrupted = true;
					}
					if (SystemClock.elapsedRealtime() >= end)
						break;
				}
			}
			if (isInterrupted)
				Thread.currentThread().interrupt();
			return r;
		}

		/**
		 * Non-blocking; returns null when the queue is empty.
		 */
		public final MyResponse pollResponse() {
			if (!hasResponseTypes)
				throw new IllegalStateException();
			return queue2.poll();
		}

		/**
		 * Unlike waitForResponse, an interrupt ends the wait by propagating InterruptedException.
		 */
		public final MyResponse awaitResponse(long timeout) throws InterruptedException {
			MyResponse r = null;
			if (hasResponseTypes) {
				// A timeout of 10 or less, including zero or negative, gets exactly one 10 ms
				// poll.
				if (timeout <= 10) {
					return queue2.poll(10, TimeUnit.MILLISECONDS);
				}
				long end = SystemClock.elapsedRealtime() + timeout;
				while (true) {
					if (r != null)
						break;
					r = queue2.poll(10, TimeUnit.MILLISECONDS);
					if (SystemClock.elapsedRealtime() >= end)
						break;
				}
			}
			return r;
		}

		public final void clearQueue() {
			queue2.clear();
		}
	}

	public static abstract class PollingTransaction<ResponseType extends Enum<ResponseType>, MyResponse extends CommandTransceiver.Response<ResponseType>, Parameter, Result>
			extends AbortableTransaction<ResponseType, MyResponse, Parameter, Result> {
		/**
		 * Filled by onResponse, emptied by clearResponses, and read by the two wait methods.
		 */
		private final LinkedBlockingQueue<MyResponse> queue = new LinkedBlockingQueue<MyResponse>();

		public PollingTransaction(AbortableTransaction.AbortPolicy abortPolicy, AbortableTransaction.AbortCapability abortMode, ResponseType... responseTypes) {
			super(abortPolicy, abortMode, responseTypes);
		}

		@Override
		public Result execute(Parameter parameter) throws IOException, InterruptedException, Exception {
			prepare();
			return doExecute(parameter);
		}

		//每10毫秒取一次响应，每次取之前先检查是否被中止和是否超时。
		protected final MyResponse waitForResponse(long timeout) throws AbortableTransaction.AbortException {
			MyResponse r = null;
			boolean isInterrupted = false;
			if (hasResponseTypes) {
				long end = SystemClock.elapsedRealtime() + timeout;
				while (true) {
					if (r != null)
						break;
					// isAbortable is checked first because isAborted throws IllegalStateException
					// for an unabortable executor.
					if (isAbortable() && isAborted()) {
						// The interrupt flag is restored before throwing, so an interrupt caught
						// earlier in this wait is not lost.
						if (isInterrupted)
							Thread.currentThread().interrupt();
						throw new AbortableTransaction.AbortException();
					}
					// The time check comes before the poll, so a timeout of zero or less returns
					// null without polling, unlike QueuedTransaction.
					if (SystemClock.elapsedRealtime() >= end)
						break;
					try {
						r = queue.poll(10, TimeUnit.MILLISECONDS);
					} catch (InterruptedException ex) {
						if (DebugLog.isEnabled())
							ex.printStackTrace();
						isInterrupted = true;
					}
				}
			}
			if (isInterrupted)
				Thread.currentThread().interrupt();
			return r;
		}

		protected final void onReset() {
		}


		/**
		 * Called by BlockingTransaction.prepare to drop responses left from earlier.
		 */
		protected final void clearResponses() {
			queue.clear();
		}

		@Override
		protected final void onResponse(MyResponse response) {
			queue.add(response);
		}

		/**
		 * Same abort and timeout checks as waitForResponse, but InterruptedException from the poll
		 * ends the wait and propagates.
		 */
		protected final MyResponse awaitResponse(long timeout) throws InterruptedException, AbortableTransaction.AbortException {

			MyResponse r = null;
			if (hasResponseTypes) {
				long end = SystemClock.elapsedRealtime() + timeout;
				while (true) {
					if (r != null)
						break;
					if (isAbortable() && isAborted()) {
						throw new AbortableTransaction.AbortException();
					}
					if (SystemClock.elapsedRealtime() >= end)
						break;
					r = queue.poll(10, TimeUnit.MILLISECONDS);
				}
			}
			return r;
		}
	}

	/**
	 * Adds an abort flag that the wait loops check, plus an optional list of sibling executors
	 * this one may abort.
	 */
	public static abstract class AbortableTransaction<ResponseType extends Enum<ResponseType>, MyResponse extends CommandTransceiver.Response<ResponseType>, Parameter, Result>
			extends CommandTransceiver.CommandExecutor<ResponseType, MyResponse, Parameter, Result> {
		/**
		 * Whether this executor itself can be aborted.
		 */
		private final AbortCapability mode;
		/**
		 * Whether this executor may abort its siblings.
		 */
		private final AbortPolicy policy;
		/**
		 * Null until setSiblings stores a checked copy.
		 */
		private AbortableTransaction<ResponseType, MyResponse, Parameter, Result>[] siblings;
		private boolean aborted;

		public AbortableTransaction(AbortPolicy policy, AbortCapability mode, ResponseType... responseTypes) {
			super(responseTypes);
			// Both values must be given explicitly; there is no default.
			if (policy == null || mode == null)
				throw new IllegalArgumentException("必须明确两个中止模式");
			this.policy = policy;
			this.mode = mode;
		}

		@Override
		public Result execute(Parameter parameter) throws IOException, InterruptedException, Exception {
			prepare();
			return doExecute(parameter);
		}

		/**
		 * Reads and clears the abort flag in one step, so a given abort is reported once.
		 */
		protected final boolean consumeAbortFlag() {
			if (mode == AbortCapability.Unabortable)
				throw new IllegalStateException();
			if (aborted) {
				aborted = false;
				return true;
			} else
				return false;
		}

		protected final boolean isAbortable() {
			return mode == AbortCapability.Abotable;
		}

		protected final boolean isAborted() {
			if (!isAbortable())
				throw new IllegalStateException();
			return aborted;
		}

		protected final void abortChildren() {
			// Only an Abort policy may call this; with no siblings set it does nothing, and each
			// stored sibling was checked as Abotable, so its abort does not throw.
			if (policy == AbortPolicy.Unabort)
				throw new IllegalStateException();
			if (siblings != null && siblings.length > 0)
				for (AbortableTransaction<ResponseType, MyResponse, Parameter, Result> sibling : siblings)
					sibling.abort();
		}

		/**
		 * Repeated calls are ignored, so onAbort runs only on the change from not aborted to
		 * aborted.
		 */
		protected final void abort() {
			if (!isAbortable())
				throw new IllegalStateException();
			if (isAborted())
				return;
			else
				aborted = true;
			onAbort();
		}

		protected abstract Result doExecute(Parameter parameter) throws IOException, InterruptedException, Exception;

		protected void onAbort() {
		}

		protected void prepare() {
			// Clears an abort left over from an earlier run, so it cannot end this one; dispatch
			// is called afterwards.
			if (isAbortable())
				aborted = false;
			dispatch();
		}

		public final void setSiblings(AbortableTransaction<ResponseType, MyResponse, Parameter, Result>... siblings) {
			if (policy == AbortPolicy.Unabort)
				throw new IllegalStateException();
			if (siblings == null || siblings.length == 0)

				throw new IllegalArgumentException("没有找到任何本执行器可以中止的其它执行器");
			// Every entry is checked before anything is stored, so a bad array leaves the earlier
			// siblings in place.
			for (int i = 0; i < siblings.length; i++) {
				if (siblings[i] == null)
					throw new NullPointerException("what it's means null?");
				if (siblings[i].mode != AbortCapability.Abotable)
					throw new IllegalArgumentException("发现不允许被中止的执行器");
			}
			// Stores a copy, so later changes to the caller's array do not change the stored list.
			this.siblings = siblings.clone();
		}

		/**
		 * Unchecked, so the wait loops can throw it without declaring it; TimeoutTransaction and
		 * BlockingTransaction catch it in doExecute.
		 */
		public final static class AbortException extends RuntimeException {


			private static final long serialVersionUID = 1939086313614498127L;

			public AbortException() {
				super();
			}

			public AbortException(String detailMessage) {
				super(detailMessage);
			}

			public AbortException(Throwable throwable) {
				super(throwable);
			}

			public AbortException(String detailMessage, Throwable throwable) {
				super(detailMessage, throwable);
			}
		}

		public enum AbortCapability {Abotable, Unabortable}

		public enum AbortPolicy {Abort, Unabort}
	}


	/**
	 * A response type parsed by a chain of frame fields; chain must be called before parse.
	 */
	public static abstract class FrameParser<MyResponse> extends CommandTransceiver.Response<MyResponse> {
		private FrameField<?> chain;

		public boolean parse(List<Byte> receivingQueue) {
			if (chain == null)
				throw new IllegalStateException();


			try {
				// match already turns exceptions inside the chain into false; this catch covers
				// the rest.
				return chain.match(receivingQueue);
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}

		public FrameParser<MyResponse> chain(FrameField<?>... chain) {
			if (chain == null || chain.length == 0)
				throw new IllegalArgumentException();
			// With chain(a, b, c), a becomes the head, a.next is b and b.next is c, while c.next
			// is left as it was.
			this.chain = chain[0];
			for (int i = 0; i < chain.length - 1; i++)
				chain[i].then(chain[i + 1]);
			return this;
		}

		public abstract int getLength();

		/**
		 * Reads as many bytes as the first header has and accepts them when ByteUtils.indexOf
		 * finds any of the headers in them.
		 */
		@Deprecated
		public final static class MultiHeaderField extends FrameField<byte[]> {
			private final byte[][] alternatives;
			private byte[] value;

			public MultiHeaderField(byte[]... headers) {
				if (headers == null || headers.length == 0)
					throw new IllegalArgumentException();
				this.alternatives = new byte[headers.length][];
				for (int i = 0; i < headers.length; i++) {
					if (headers[i] == null || headers[i].length == 0)
						throw new IllegalArgumentException();
					// Headers are copied, so later changes to the caller's arrays do not affect
					// matching.
					alternatives[i] = headers[i].clone();
				}
				int len = alternatives[0].length;
				for (int i = 1; i < headers.length - 1; i++) {
					if (alternatives[i].length != len)
						throw new IllegalArgumentException();
				}
			}

			@Override
			public byte[] getBytes() {
				if (!matched)
					throw new IllegalStateException("not parsed");
				if (value == null)
					throw new IllegalStateException();
				return value.clone();
			}

			@Override
			public boolean matchesAt(List<Byte> data) {
				if (data.size() < alternatives[0].length)
					return false;
				value = new byte[alternatives[0].length];
				for (int i = 0; i < value.length; i++)
					value[i] = data.get(i);
				for (int i = 0; i < alternatives.length; i++)
					if (CommandTransceiver.ByteUtils.indexOf(value, alternatives[i]) >= 0)
						return true;
				return false;
			}

			@Override
			public byte[] getValue() {
				if (!matched)
					throw new IllegalStateException("not parsed");
				return getBytes();
			}

			@Override
			public int getLength() {
				if (!matched)
					throw new IllegalStateException("not parsed");
				if (value == null)
					throw new IllegalStateException();
				return value.length;
			}
		}

		/**
		 * Takes the next length bytes, whatever they hold.
		 */
		public final static class FixedLengthField extends FrameField<byte[]> {
			private final int length;
			private byte[] value;

			public FixedLengthField(int length) {
				if (length <= 0)
					throw new IllegalArgumentException();
				this.length = length;
			}

			@Override
			public byte[] getBytes() {
				if (!matched)
					throw new IllegalStateException("not parsed");
				if (value == null)
					throw new IllegalStateException();
				return value.clone();
			}

			@Override
			public boolean matchesAt(List<Byte> data) {
				// For length 4 with only 3 bytes left, this returns false and nothing is copied.
				if (data.size() < length)
					return false;
				value = new byte[length];
				for (int i = 0; i < value.length; i++)
					value[i] = data.get(i);
				return true;
			}

			@Override
			public byte[] getValue() {
				if (!matched)
					throw new IllegalStateException("not parsed");
				return getBytes();
			}

			@Override
			public int getLength() {
				if (!matched)
					throw new IllegalStateException("not parsed");
				if (value == null)
					throw new IllegalStateException();
				return value.length;
			}
		}

		public final static class ConstantField extends FrameField<byte[]> {
			private final byte[] expected;

			/**
			 * A null argument gives an empty pattern, which matches any input and consumes zero
			 * bytes.
			 */
			public ConstantField(byte... expected) {
				if (expected == null)
					this.expected = new byte[0];
				else

					this.expected = expected.clone();
			}

			@Override
			public final byte[] getBytes() {
				if (!matched)
					throw new IllegalStateException("not parsed");
				return expected.clone();
			}

			@Override
			public final boolean matchesAt(List<Byte> data) {
				if (data.size() < expected.length)
					return false;
				for (int i = 0; i < expected.length; i++) {
					// data.get returns a Byte that is unboxed here, so values are compared, not
					// references.
					if (data.get(i) != expected[i])
						return false;
				}
				return true;
			}

			@Override
			public final byte[] getValue() {
				if (!matched)
					throw new IllegalStateException("not parsed");
				return getBytes();
			}

			@Override
			public final int getLength() {
				if (!matched)
					throw new IllegalStateException("not parsed");
				return expected.length;
			}
		}

		/**
		 * One link of a singly linked field chain; matched is set by match and is required by
		 * every getter in the shown subclasses.
		 */
		public static abstract class FrameField<MyFieldInfo> extends ParsingField<MyFieldInfo> {
			FrameField<?> next;
			boolean matched = false;

			//本字段匹配成功后，再用后面剩余的数据去匹配下一个字段。
			@Override
			final boolean match(List<Byte> data) {
				try {
					// Reset first, so a failed re-match leaves no stale success from an earlier
					// frame.
					this.matched = false;
					if (matchesAt(data)) {
						this.matched = true;
						if (next != null)
							matched = next.match(data.subList(getLength(), data.size()));
					}
				} catch (Exception ex) {
					// Exceptions, such as a subList past the end, are reported as a failed match.
					ex.printStackTrace();
					matched = false;
				}
				return matched;
			}

			/**
			 * Returns the next field, so calls can be chained as a.then(b).then(c).
			 */
			final <NextField extends FrameField<?>> NextField then(NextField nextField) {
				next = nextField;
				return nextField;
			}

			public abstract boolean matchesAt(List<Byte> incomingData);
		}

		private static abstract class ParsingField<MyFieldInfo> extends ValuedField<MyFieldInfo> {

			abstract boolean match(List<Byte> data);
		}

		private static abstract class ValuedField<MyFieldInfo> extends FieldBase<MyFieldInfo> {
			public abstract MyFieldInfo getValue();
		}

		@SuppressWarnings("unused")
		private static abstract class FieldBase<MyFieldInfo> {
			/**
			 * Joins the raw bytes of the fields in order. Each field must already be matched, or
			 * getBytes throws.
			 */
			protected static byte[] concat(FieldBase<?>... fields) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				for (int i = 0; i < fields.length; i++)
					try {
						out.write(fields[i].getBytes());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				return out.toByteArray();
			}

			public abstract byte[] getBytes();

			public abstract int getLength();
		}
	}
}
