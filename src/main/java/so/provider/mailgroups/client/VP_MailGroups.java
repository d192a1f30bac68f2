/*
 * Admin page that edits mail groups in a tree-list component. The constructor builds the title
 * stripe and the tree list, and initFacets later loads the GROUPS data element into the tree and
 * binds it through a facet that writes the nodes back. Editing is allowed only when the started
 * operation is named "Open". Group names typed in the tree editor are limited to identifier
 * characters and to 30 characters.
 */
package so.provider.mailgroups.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import so.kernel.services.client.util.AbstractAdminVisualPage;
import so.provider.mailgroups.D_MailGroups;
import so.swing.IconResourcer;
import so.swing.treelist.NodeInfo;
import so.swing.treelist.TreeList;

public class VP_MailGroups extends AbstractAdminVisualPage {

	private TreeList treeList;

	public VP_MailGroups() {
		initVisualControls();
	}

	@Override
	public void initVisualControls() {
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		setLayout(layout);

		gbc.fill = GridBagConstraints.HORIZONTAL;
		// REMAINDER ends the row after each component, so the title and the tree list stack in one
		// column, both stretched horizontally.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(4, 0, 5, 0);
		add(createTitleStripe(D_MailGroups.lng("Mail Groups"), new Insets(3, 0, 3, 0)), gbc);

		// The first icon goes to entries without '@' and the second to entries that contain one.
		MailListCellRender listRender = new MailListCellRender(IconResourcer.getIcon("img/Icon_Mail.gif"),
				IconResourcer.getIcon("img/Icon_ExtMail.gif"));
		MailTreeCellRender treeRender = new MailTreeCellRender(IconResourcer.getIcon("img/Icon_MailGroup.png"),
				IconResourcer.getIcon("img/Icon_Folder.gif"));

		EmailFormatValidator emailFormatValidator = new EmailFormatValidator();

		// No nodes are set here; initFacets supplies them later from the GROUPS element.
		treeList = new TreeList(null, D_MailGroups.lng("Mail groups"), D_MailGroups.lng("Email: "), listRender, emailFormatValidator,
				treeRender);

		gbc.insets = new Insets(5, 10, 3, 10);
		add(treeList, gbc);

		// Runs after the tree list exists, because it replaces that tree's cell editor.
		restrictTreeNode(treeList);
	}

	public void initFacets() {
		treeList.setEditable(isUpdateOperation());
		// The unchecked cast assumes the GROUPS content is a list of NodeInfo; the facet
		// constructor below loads the same value into the tree again when it is not null.
		List<NodeInfo> groups = (List<NodeInfo>) de("GROUPS").getContent();
		treeList.setTreeNodes(groups);

		VisualFaceteTreeList facet = new VisualFaceteTreeList(de("GROUPS"), treeList);
		addVisualFacet(facet);
	}

	protected boolean isBackgroundPaneUsed() {
		return true;
	}

	private boolean isUpdateOperation() {
		String operationName = getVisualDocument().getDocument().getStartedOperation().getName();
		// The comparison ignores case, so "OPEN" also enables editing; any other operation name
		// leaves the tree not editable.
		return operationName.equalsIgnoreCase("Open");
	}

	/**
	 * Restricts the length of the group name to 30 characters, and only allows
	 * Unicode identifier characters.
	 */
	private void restrictTreeNode(TreeList treeList) {
		JTextField treeEditorTextField = new JTextField();
		treeEditorTextField.setDocument(new PlainDocument() {
			public void insertString(int offs, String str, AttributeSet attrs) throws BadLocationException {
				// Null and empty inserts return without reaching the parent document.
				if (str == null)
					return;
				if (str.isEmpty())
					return;

				char[] chars = str.toCharArray();
				// One rejected character drops the whole inserted string; for example, pasting
				// "ab-c" inserts nothing, because '-' is not an identifier part.
				for (int i = 0; i < chars.length; i++) {
					if (!Character.isUnicodeIdentifierPart(chars[i]))
						return;
				}

				// The check counts the current text plus the insert: with 28 characters present, a
				// 2-character insert is accepted (30), but a 3-character insert is dropped
				// entirely rather than cut short.
				if ((this.getLength() + str.length()) <= 30)
					super.insertString(offs, str, attrs);
			}
		});

		treeList.setTreeCellEditor(new DefaultCellEditor(treeEditorTextField));
	}

}
