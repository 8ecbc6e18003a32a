/*
 * Keeps one ranking per id in its own record store, which holds a single record with all entries.
 * showRanking loads the entries and lists them in a Form with a back command. submitScore asks for
 * a name in a TextBox; OK then inserts the score in order, saves, and shows the updated list. Back
 * returns the display to the game canvas.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * The score ranking: a form listing the best ten scores, kept in a record store, and a text box
 * that asks the player's name for a new score.
 */
public final class ScreenSwitcher implements CommandListener {

	private Display display;
	private GameCanvas canvas;
	private Command backCommand = new Command("返回", Command.BACK, 1);
	private Command okCommand = new Command("OK", Command.OK, 1);
	private TextBox nameBox;
	private int rankingId;
	private int newScore;

	//排行榜: 最多10条,分数从高到低
	private String[] names = new String[11];
	private int[] scores = new int[11];
	private int count;

	public ScreenSwitcher(Display display, GameCanvas canvas) {

		this.display = display;
		this.canvas = canvas;

	}

	// One record: a count, then per entry a UTF name and an int score.
	private String storeName(int id) {

		return new StringBuffer("Rank").append(id).toString();

	}

	private void load(int id) {

		// Errors are swallowed, so a missing or unreadable store yields an empty or partly read
		// list.
		count = 0;

		try {

			RecordStore store = RecordStore.openRecordStore(storeName(id), true);

			if (store.getNumRecords() > 0) {

				// RecordStore ids start at 1, so record 1 is the first and only record.
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				count = in.readInt();

				for (int i = 0; i < count; i++) {

					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
			}

			store.closeRecordStore();
		} catch (Exception e) {
		}

	}

	private void save(int id) {

		try {

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(count);

			for (int i = 0; i < count; i++) {

				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}

			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(storeName(id), true);

			// The first save adds record 1; later saves overwrite it.
			if (store.getNumRecords() <= 0) {

				store.addRecord(data, 0, data.length);
			} else {

				store.setRecord(1, data, 0, data.length);
			}

			store.closeRecordStore();
		} catch (Exception e) {
		}

	}

	public final void showRanking(int id) {

		load(id);
		Form form = new Form("积分榜");

		if (count == 0) {

			form.append("暂无记录");
		}

		for (int i = 0; i < count; i++) {

			form.append(new StringBuffer().append(i + 1).append(". ").append(names[i]).append("  ").append(scores[i]).append("\n").toString());
		}

		form.addCommand(backCommand);
		form.setCommandListener(this);
		display.setCurrent(form);

	}

	public final void submitScore(int id, int score) {

		rankingId = id;
		newScore = score;
		nameBox = new TextBox("请输入名字", "", 10, TextField.ANY);
		nameBox.addCommand(okCommand);
		nameBox.setCommandListener(this);
		display.setCurrent(nameBox);

	}

	public final void commandAction(Command command, Displayable displayable) {

		if (command == okCommand) {

			// Reloads first, so the insert works on the stored list rather than on an earlier
			// copy.
			load(rankingId);
			// Starting from the end, entries with lower scores shift down one slot. Equal scores
			// stay ahead, so inserting 500 into 900, 500, 300 puts it third.
			int i = count;

			//插入到分数更低的记录之前
			while (i > 0 && scores[i - 1] < newScore) {

				names[i] = names[i - 1];
				scores[i] = scores[i - 1];
				i--;
			}

			names[i] = nameBox.getString();
			scores[i] = newScore;
			// With 10 entries already, the entry shifted into slot 10 drops out when the count is
			// capped.
			count = Math.min(count + 1, 10);
			save(rankingId);
			showRanking(rankingId);
		} else {

			// Any other command, meaning Back on the ranking form, returns to the canvas.
			display.setCurrent(canvas);
		}

	}

}
