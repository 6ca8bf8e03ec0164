/*
 * STAND-IN for a smart-card reader with an ID card in it; it does not exist in the real
 * installation, where javax.smartcardio reaches a PC/SC reader. V.Access.getDigestCard (card login
 * in connection.Password, card activation on the Management tab, the sick-leave export) asks the
 * default TerminalFactory for terminals, connects with T=0, sends 00 A4 00 00 28 and hashes the
 * ATR with the reply.
 *
 * This java.security.Provider registers TerminalFactory type "IdCardFile". The JVM chooses it by
 * its settings alone (stubs/setup-card.sh writes the properties file):
 *   -Djava.security.properties=/var/lib/clinicum-card/java.security   (security.provider.13=this class)
 *   -Djavax.smartcardio.TerminalFactory.DefaultType=IdCardFile
 *   -Dstubs.idcard.file=/var/lib/clinicum-card/idcard.properties       (the card in the reader)
 * The reader has one terminal. The card is in it while the file named by stubs.idcard.file exists
 * (remove the file to take the card out, copy one in to insert it); the file is read at connect:
 *   atr=3B FE ...            the card's ATR (hex, spaces allowed)
 *   00A4000028=... 90 00     the answer to a command (key: the command's hex without spaces),
 *                            status word included; any other command gets 6D 00.
 */
package stubs.smartcard;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

public class IdCardReaderProvider extends Provider {
	private static final long serialVersionUID = 1L;
	public static final String TYPE = "IdCardFile";

	public IdCardReaderProvider() {
		super("ClinicumIdCardReader", "1.0", "Stand-in smart-card reader with an ID card read from a file");
		put("TerminalFactory." + TYPE, Factory.class.getName());
	}

	/** The card file, or null when no file is named. */
	static java.io.File cardFile() {
		String path = System.getProperty("stubs.idcard.file");
		return path == null ? null : new java.io.File(path);
	}

	static boolean cardPresent() {
		java.io.File f = cardFile();
		return f != null && f.isFile();
	}

	static byte[] hex(String s) {
		s = s.replaceAll("[\\s:]", "");
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02X", x & 0xff));
		return sb.toString();
	}

	public static class Factory extends TerminalFactorySpi {
		final Terminals terminals = new Terminals();

		public Factory(Object params) {
		}

		@Override
		protected CardTerminals engineTerminals() {
			return terminals;
		}
	}

	static class Terminals extends CardTerminals {
		final Terminal terminal = new Terminal();

		@Override
		public List<CardTerminal> list(State state) throws CardException {
			boolean present = cardPresent();
			boolean wanted = state == State.ALL
					|| (state == State.CARD_PRESENT || state == State.CARD_INSERTION) == present;
			List<CardTerminal> l = new ArrayList<CardTerminal>();
			if (wanted) l.add(terminal);
			return Collections.unmodifiableList(l);
		}

		@Override
		public boolean waitForChange(long timeout) throws CardException {
			return terminal.waitFor(!cardPresent(), timeout);
		}
	}

	static class Terminal extends CardTerminal {
		@Override
		public String getName() {
			return "Stand-in ID card reader 0";
		}

		@Override
		public Card connect(String protocol) throws CardException {
			if (!cardPresent()) throw new CardNotPresentException("No card present in " + getName());
			if (!"T=0".equals(protocol) && !"*".equals(protocol))
				throw new CardException("Protocol " + protocol + " not supported by the card (T=0)");
			Properties p = new Properties();
			try (InputStream in = new FileInputStream(cardFile())) {
				p.load(in);
			} catch (IOException e) {
				throw new CardException("Cannot read the card: " + e);
			}
			return new IdCard(p);
		}

		@Override
		public boolean isCardPresent() {
			return cardPresent();
		}

		boolean waitFor(boolean present, long timeout) {
			long end = timeout == 0 ? Long.MAX_VALUE : System.currentTimeMillis() + timeout;
			while (cardPresent() != present) {
				if (System.currentTimeMillis() >= end) return false;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return false;
				}
			}
			return true;
		}

		@Override
		public boolean waitForCardPresent(long timeout) {
			return waitFor(true, timeout);
		}

		@Override
		public boolean waitForCardAbsent(long timeout) {
			return waitFor(false, timeout);
		}
	}

	static class IdCard extends Card {
		final Properties data;
		final ATR atr;
		final Channel basic = new Channel(this);
		boolean connected = true;

		IdCard(Properties data) {
			this.data = data;
			this.atr = new ATR(hex(data.getProperty("atr", "")));
		}

		@Override
		public ATR getATR() {
			return atr;
		}

		@Override
		public String getProtocol() {
			return "T=0";
		}

		@Override
		public CardChannel getBasicChannel() {
			check();
			return basic;
		}

		@Override
		public CardChannel openLogicalChannel() throws CardException {
			throw new CardException("Logical channels are not supported");
		}

		@Override
		public void beginExclusive() {
			check();
		}

		@Override
		public void endExclusive() {
			check();
		}

		@Override
		public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
			throw new CardException("Control commands are not supported");
		}

		@Override
		public void disconnect(boolean reset) {
			connected = false;
		}

		void check() {
			if (!connected) throw new IllegalStateException("Card has been disconnected");
		}

		byte[] answer(byte[] command) throws CardException {
			check();
			if (!cardPresent()) throw new CardException("Card removed");
			String reply = data.getProperty(hex(command));
			return reply == null ? new byte[] { 0x6D, 0x00 } : hex(reply);
		}
	}

	static class Channel extends CardChannel {
		final IdCard card;

		Channel(IdCard card) {
			this.card = card;
		}

		@Override
		public Card getCard() {
			return card;
		}

		@Override
		public int getChannelNumber() {
			return 0;
		}

		@Override
		public ResponseAPDU transmit(CommandAPDU command) throws CardException {
			return new ResponseAPDU(card.answer(command.getBytes()));
		}

		@Override
		public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
			byte[] c = new byte[command.remaining()];
			command.get(c);
			byte[] r = card.answer(c);
			response.put(r);
			return r.length;
		}

		@Override
		public void close() {
			throw new IllegalStateException("The basic channel cannot be closed");
		}
	}
}
