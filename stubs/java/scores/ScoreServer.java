/*
 * Stand-in for the game's score server (the Records arena, OldArena), which can't be had: a small
 * HTTP server on the loopback address for the arena's "POST /board" protocol. It keeps the players
 * and the results it is sent in memory and answers every list from them. The game's URL stays as
 * written (http://scores.example:8080/board); stubs/hosts maps that host to 127.0.0.1 for the JVM
 * (-Djdk.net.hosts.file=stubs/hosts). Start: java -cp target/classes scores.ScoreServer [port]
 *
 * Request body: int length, that many payload bytes, a trailing 0. Payload: int 31, int command,
 *   11: UTF name, UTF team, short rank, boolean side      (register)
 *   20: int id, int rating, int wins, int badges           (send a result)
 *   40: int id, int avatar                                 (choose an avatar)
 *   80, 82, 83, 90: int id, int rows                       (lists: all time, today, this week, top)
 * then int series, int avatar set, int region, UTF version, int sheet version, int 0, byte 0.
 * Answer: int status (0 ok, 150 refused), and when 0: int length, then int action; for 11 the new
 * id; for a list int offset, int count and count rows {int id, int avatar, UTF name, int rating,
 * int wins, int badges}; then three blocks, each a boolean and, when true: the asker's avatar;
 * the avatar sheet (int version, int cell width, int cell height, int count, int length, PNG), sent
 * whenever the asker's sheet version is not this one's; a link (UTF url, UTF text), with every
 * answer but a registration's.
 * Actions: 10 registered, 20 result kept, 40 avatar kept, 0 a list.
 * Refused (status 150): a name or team not 3-8 letters or digits, a rank not 0-99, an id unknown here,
 * an avatar outside the sheet, another command. Lists rank each player's best result of the period (all time, the last
 * day, the last 7 days), best rating first: the top list from place 1, the ratings lists the rows
 * around the asker. GET / (the link) shows the top list as plain text.
 */
package scores;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class ScoreServer {
	public static final int PORT = 8080;
	/** The avatar sheet: frame 0 (no avatar yet) and the 20 avatars the game's grid offers. */
	private static final int SHEET_VERSION = 1, CELL = 24, COLUMNS = 7, ROWS = 3, FRAMES = COLUMNS * ROWS;
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final String LINK_URL = "http://scores.example:8080/", LINK_TEXT = "Arena results:";

	private static final class Result {
		long time;
		int rating, wins, badges;
	}

	private static final class Player {
		int id, avatar;
		String name, team;
		short rank;
		boolean side;
		final List<Result> results = new ArrayList<Result>();
	}

	private final HttpServer http;
	private final List<Player> players = new ArrayList<Player>();
	private final byte[] sheet;

	public ScoreServer(int port) throws IOException {
		sheet = drawSheet();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/board", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				board(exchange);
			}
		});
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				page(exchange);
			}
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
		new ScoreServer(port);
		System.out.println("score server stand-in on 127.0.0.1:" + port + " (POST /board); Ctrl-C stops it");
	}

	private void board(HttpExchange exchange) throws IOException {
		byte[] answer;
		int command = 0;
		if (!"POST".equals(exchange.getRequestMethod())) {
			send(exchange, 405, new byte[0]);
			return;
		}
		try {
			DataInputStream body = new DataInputStream(exchange.getRequestBody());
			byte[] payload = new byte[body.readInt()];
			body.readFully(payload);
			command = payload.length >= 8 ? new DataInputStream(new ByteArrayInputStream(payload, 4, 4)).readInt() : 0;
			answer = answer(new DataInputStream(new ByteArrayInputStream(payload)));
		} catch (IOException e) {
			answer = null;
		} catch (RuntimeException e) {
			answer = null;
		}
		System.out.println("command " + command + (answer == null ? ": refused (status 150)" : ": action " + new DataInputStream(new ByteArrayInputStream(answer)).readInt()));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		if (answer == null) {
			out.writeInt(150);
		} else {
			out.writeInt(0);
			out.writeInt(answer.length);
			out.write(answer);
		}
		send(exchange, 200, bytes.toByteArray());
	}

	/** The part after the status, or null when the request is refused. */
	private synchronized byte[] answer(DataInputStream in) throws IOException {
		if (in.readInt() != 31) {
			return null;
		}
		int command = in.readInt();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		Player asker;
		if (command == 11) {
			String name = in.readUTF(), team = in.readUTF();
			short rank = in.readShort();
			boolean side = in.readBoolean();
			if (!fits(name) || !fits(team) || rank < 0 || rank > 99) {
				return null;
			}
			asker = new Player();
			asker.id = players.size() + 1;
			asker.name = name;
			asker.team = team;
			asker.rank = rank;
			asker.side = side;
			players.add(asker);
			out.writeInt(10);
			out.writeInt(asker.id);
		} else if (command == 20 || command == 40) {
			asker = player(in.readInt());
			int value = in.readInt();
			Result result = new Result();
			if (command == 20) {
				result.time = System.currentTimeMillis();
				result.rating = value;
				result.wins = in.readInt();
				result.badges = in.readInt();
			}
			if (asker == null) {
				return null;
			} else if (command == 20) {
				asker.results.add(result);
				out.writeInt(20);
			} else if (value >= 0 && value < FRAMES) {
				// the avatar is a frame of the sheet (the game's grid sends its cell + 1)
				asker.avatar = value;
				out.writeInt(40);
			} else {
				return null;
			}
		} else if (command == 80 || command == 82 || command == 83 || command == 90) {
			asker = player(in.readInt());
			int rows = Math.min(in.readInt(), 10);
			long since = command == 82 ? System.currentTimeMillis() - DAY : command == 83 ? System.currentTimeMillis() - 7 * DAY : 0L;
			List<Object[]> ranking = ranking(since);
			int offset = 0;
			if (command != 90 && asker != null) {
				for (int i = 0; i < ranking.size(); ++i) {
					if (ranking.get(i)[0] == asker) {
						offset = Math.max(0, Math.min(i - rows / 2, ranking.size() - rows));
					}
				}
			}
			int count = Math.max(0, Math.min(rows, ranking.size() - offset));
			out.writeInt(0);
			out.writeInt(offset);
			out.writeInt(count);
			for (int i = offset; i < offset + count; ++i) {
				Player player = (Player)ranking.get(i)[0];
				Result best = (Result)ranking.get(i)[1];
				out.writeInt(player.id);
				out.writeInt(player.avatar);
				out.writeUTF(player.name);
				out.writeInt(best.rating);
				out.writeInt(best.wins);
				out.writeInt(best.badges);
			}
		} else {
			return null;
		}
		// the tail every request carries: series, avatar set, region, version, sheet version, 0, 0
		in.readInt();
		in.readInt();
		in.readInt();
		in.readUTF();
		int sheetVersion = in.readInt();
		in.readInt();
		in.readByte();
		out.writeBoolean(asker != null);
		if (asker != null) {
			out.writeInt(asker.avatar);
		}
		out.writeBoolean(sheetVersion != SHEET_VERSION);
		if (sheetVersion != SHEET_VERSION) {
			out.writeInt(SHEET_VERSION);
			out.writeInt(CELL);
			out.writeInt(CELL);
			out.writeInt(FRAMES);
			out.writeInt(sheet.length);
			out.write(sheet);
		}
		// not with a registration: the game shows the link first and its form then drops the "registered" popup
		out.writeBoolean(command != 11);
		if (command != 11) {
			out.writeUTF(LINK_URL);
			out.writeUTF(LINK_TEXT);
		}
		return bytes.toByteArray();
	}

	/** Name and team: 3 to 8 letters or digits. */
	private static boolean fits(String text) {
		if (text.length() < 3 || text.length() > 8) {
			return false;
		}
		for (int i = 0; i < text.length(); ++i) {
			if (!Character.isLetterOrDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	private Player player(int id) {
		return id >= 1 && id <= players.size() ? players.get(id - 1) : null;
	}

	/** {player, best result since the time}, best rating first; players without such a result are left out. */
	private List<Object[]> ranking(long since) {
		List<Object[]> ranking = new ArrayList<Object[]>();
		for (Player player : players) {
			Result best = null;
			for (Result result : player.results) {
				if (result.time >= since && (best == null || result.rating > best.rating)) {
					best = result;
				}
			}
			if (best != null) {
				ranking.add(new Object[] { player, best });
			}
		}
		Collections.sort(ranking, new Comparator<Object[]>() {
			public int compare(Object[] a, Object[] b) {
				Result first = (Result)a[1], second = (Result)b[1];
				if (first.rating != second.rating) {
					return first.rating > second.rating ? -1 : 1;
				}
				return first.time < second.time ? -1 : first.time > second.time ? 1 : 0;
			}
		});
		return ranking;
	}

	/** The link the arena offers: the top players as plain text. */
	private void page(HttpExchange exchange) throws IOException {
		StringBuilder text = new StringBuilder("Top players\n");
		synchronized (this) {
			List<Object[]> ranking = ranking(0L);
			for (int i = 0; i < ranking.size() && i < 10; ++i) {
				Player player = (Player)ranking.get(i)[0];
				text.append(i + 1).append(". ").append(player.name).append(" (").append(player.team).append(") ")
					.append(((Result)ranking.get(i)[1]).rating).append('\n');
			}
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		send(exchange, 200, text.toString().getBytes("UTF-8"));
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		InputStream in = exchange.getRequestBody();
		while (in.read() >= 0) {
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** A placeholder sheet: one plain colour per cell, grey for frame 0. */
	private static byte[] drawSheet() throws IOException {
		BufferedImage image = new BufferedImage(COLUMNS * CELL, ROWS * CELL, BufferedImage.TYPE_INT_RGB);
		for (int frame = 0; frame < FRAMES; ++frame) {
			int rgb = frame == 0 ? 0x808080 : Color.HSBtoRGB((frame - 1) / (float)(FRAMES - 1), 0.7f, 0.9f);
			for (int y = 0; y < CELL; ++y) {
				for (int x = 0; x < CELL; ++x) {
					image.setRGB(frame % COLUMNS * CELL + x, frame / COLUMNS * CELL + y, rgb);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}
}
