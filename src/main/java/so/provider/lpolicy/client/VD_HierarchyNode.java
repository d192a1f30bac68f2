package so.provider.lpolicy.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import so.kernel.client.ClientBinder;
import so.kernel.client.KVisualDocument;
import so.kernel.client.VisualForm;
import so.kernel.core.AsynchronousRule;
import so.kernel.core.DataField;
import so.kernel.core.DataSet;
import so.kernel.core.KernelEvent;
import so.kernel.core.KernelEventConstants;
import so.kernel.core.Rule;
import so.kernel.core.events.DataChangedEvent;
import so.provider.lpolicy.D_HierarchyNode;
import so.provider.lpolicy.client.rules.CR_Finalize;
import so.provider.lpolicy.client.rules.CR_Initialize;
import so.provider.lpolicy.client.rules.CR_NameChanged;
import so.provider.lpolicy.client.rules.CR_ParentChanged;
import so.provider.lpolicy.client.rules.CR_ParentChanging;
import so.provider.lpolicy.client.rules.CR_Stop;

/**
 * A node of the local-policy hierarchy: its name, its parent node, and its path (the names from
 * the top node down to it, in the temporary field PATH), which also names the window.
 */
public class VD_HierarchyNode extends KVisualDocument {

	private static final long serialVersionUID = 1L;

	/**
	 * Both are made in initializeForms. They are transient, so they are left out when the window
	 * is serialized. stop() waits on both.
	 */
	private transient AsynchronousRule nameRule, parentRule;

	public VD_HierarchyNode() {
		setTitle(D_HierarchyNode.lng("Hierarchy node"));
	}

	protected void initializeForms() {
		D_HierarchyNode doc = (D_HierarchyNode) getDocument();
		// Made before the form is added, because the page binds a label to PATH.
		doc.tmp("PATH", null);
		addForm(new VisualForm() {
			private static final long serialVersionUID = 1L;

			protected void initializePages() {
				addPage(new VP_HierarchyNode());
			}
		});
		nameRule = new CR_NameChanged(this);
		parentRule = new CR_ParentChanged(this);
		doc.addRule(new CR_Initialize(this), KernelEventConstants.OPERATION_STARTED);
		doc.de("NAME").addRule(nameRule, KernelEventConstants.DATA_VERIFY);
		// The check runs first, so the path is not followed through a refused parent.
		doc.de("PARENT").addRule(new CR_ParentChanging(this), new KernelEvent(KernelEventConstants.DATA_VERIFY), 0);
		doc.de("PARENT").addRule(parentRule, new KernelEvent(KernelEventConstants.DATA_VERIFY), 1);
		doc.addRule(new CR_Finalize(this), KernelEventConstants.OPERATION_DONE);
		doc.addRule(new CR_Stop(this), KernelEventConstants.DOCUMENT_CLOSED);
	}

	public void initialize(Rule rule, KernelEvent event) {
		showPath();
	}

	public void nameChanged(AsynchronousRule rule, DataChangedEvent event) {
		showPath();
	}

	public void parentChanged(AsynchronousRule rule, DataChangedEvent event) {
		// The path is shown again only for a parent that is not this node or below it.
		// parentChanging refuses that case, and PATH keeps its last value.
		Integer parent = getDocument().de("PARENT").getContentInteger();
		Map<Integer, DataSet> nodes = storedNodes();
		if (!underItself(parent, nodes))
			showPath(parent, nodes);
	}

	/** Refuses a parent that is the node itself or one of its descendants. */
	public void parentChanging(Rule rule, KernelEvent event) {
		DataField parent = getDocument().de("PARENT");
		parent.clearError(rule);
		if (underItself(parent.getContentInteger(), storedNodes()))
			parent.setError(rule, D_HierarchyNode.lng("A node cannot be put under itself or under one of its descendants."));
	}

	/** Is the node of the id this node or one of its descendants. */
	private boolean underItself(Integer id, Map<Integer, DataSet> nodes) {
		// keys/instanceId is this node's own id. A node with no id yet gives false, because
		// ancestors never holds null. Example: node 3 under 2 under 1, editing node 1 and choosing
		// 3: ancestors(3) is [3, 2, 1], which contains 1, so the parent is refused.
		return id != null && ancestors(id, nodes).contains(getDocument().ds("keys").de("instanceId").getContentInteger());
	}

	/** The operation is done: waits for the path updates still running, then closes. */
	public void finalize(Rule rule, KernelEvent event) throws InterruptedException {
		// Waits before dispose, so no path update still runs against a closed window.
		stop();
		dispose();
	}

	/** Waits for the path updates still running. */
	public void stop() throws InterruptedException {
		nameRule.waitForCompletion();
		parentRule.waitForCompletion();
	}

	/** Puts the path into PATH and the node's name into the title. */
	private void showPath() {
		// Uses the parent now in PARENT and a fresh read of the stored nodes.
		showPath(getDocument().de("PARENT").getContentInteger(), storedNodes());
	}

	/** Puts the path under the stored parent of the id into PATH and the node's name into the title. */
	private void showPath(Integer parent, Map<Integer, DataSet> nodes) {
		DataField name = getDocument().de("NAME");
		List<String> names = new ArrayList<String>();
		// The ancestors come parent first and are reversed to run from the top down, then the
		// node's own name ends the path. Example: parent B under A, name C gives "A / B / C". A
		// parent that is not stored adds nothing.
		for (Integer id : ancestors(parent, nodes))
			names.add(nodes.get(id).de("NAME").getString(""));
		Collections.reverse(names);
		names.add(name.getString(""));
		getDocument().de("PATH").tryToSetContent(String.join(" / ", names));
		// " - name" is added only when NAME has content.
		final String title = D_HierarchyNode.lng("Hierarchy node") + (name.getContent() == null ? "" : " - " + name.getContent());
		// The asynchronous rules may call this off the event dispatch thread, and the title is
		// always set on that thread.
		if (SwingUtilities.isEventDispatchThread())
			setTitle(title);
		else
			SwingUtilities.invokeLater(() -> setTitle(title));
	}

	/** The stored nodes by id. */
	private static Map<Integer, DataSet> storedNodes() {
		Map<Integer, DataSet> rval = new HashMap<Integer, DataSet>();
		// Every stored node is read from the server on each call. If two rows share an ID, the
		// later one wins.
		for (DataSet row : ClientBinder.getServer().find(D_HierarchyNode.class.getName()))
			rval.put(row.de("ID").getContentInteger(), row);
		return rval;
	}

	/** The stored node of the id and the nodes above it, upwards; stops at a loop. */
	private static List<Integer> ancestors(Integer id, Map<Integer, DataSet> nodes) {
		List<Integer> rval = new ArrayList<Integer>();
		// Stops at null (a top node), at an id that is not stored, and at an id already seen, so a
		// loop in the stored parents still ends. Example: 5→7→5 gives [5, 7].
		while (id != null && nodes.containsKey(id) && !rval.contains(id)) {
			rval.add(id);
			id = nodes.get(id).de("PARENT").getContentInteger();
		}
		return rval;
	}
}
