/*
 * Lays out the node page as three rows in a GridBagLayout: caption, then control. In initFacets it
 * binds the name field to NAME, the parent field to PARENT and the path label to PATH, so the
 * label shows whatever PATH holds.
 */
package so.provider.lpolicy.client;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

import so.kernel.client.KVisualPage;
import so.kernel.core.client.facets.VisualFacetJLabel;
import so.provider.lpolicy.D_HierarchyNode;
import so.swing.KTextField;

/**
 * The node's name and parent (its id; F4 or a double-click picks a stored node), and its path.
 */
public class VP_HierarchyNode extends KVisualPage {

	private static final long serialVersionUID = 1L;

	private final KTextField fldName = new KTextField();
	private final KTextField fldParent = new KTextField();
	private final JLabel lblPath = new JLabel();

	public VP_HierarchyNode() {
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(4, 8, 4, 8);
		gbc.anchor = GridBagConstraints.WEST;
		fldName.setColumns(25);
		fldParent.setColumns(6);
		fldParent.setToolTipText(D_HierarchyNode.lng("F4 or double-click: pick the parent node"));
		row(gbc, 0, D_HierarchyNode.lng("Name:"), fldName);
		row(gbc, 1, D_HierarchyNode.lng("Parent:"), fldParent);
		row(gbc, 2, D_HierarchyNode.lng("Path:"), lblPath);
	}

	/**
	 * Every row shares one constraints object, and each call resets gridy, gridx and weightx. So
	 * the caption column keeps weight 0 and the control column takes all extra width. The insets
	 * and anchor set once in the constructor carry over to every row.
	 */
	private void row(GridBagConstraints gbc, int y, String caption, Component c) {
		gbc.gridy = y;
		gbc.gridx = 0;
		gbc.weightx = 0;
		add(new JLabel(caption), gbc);
		gbc.gridx = 1;
		gbc.weightx = 1;
		add(c, gbc);
	}

	public void initFacets() {
		addFacet(fldName, de("NAME"), null);
		addFacet(fldParent, de("PARENT"), null);
		addVisualFacet(new VisualFacetJLabel<JLabel>(de("PATH"), lblPath));
	}
}
