/*
 * Declares only the callback through which the chosen model's row map is passed back.
 */
package net.milavio.pqms.popdlg;

import java.util.HashMap;

/**
 * The model chooser's callback. MainActivity shows the chooser itself.
 */
public class SelectModelDialog {

	public interface onSelectModel {
		void selectModel(HashMap<String, String> selRow);
	}
}
