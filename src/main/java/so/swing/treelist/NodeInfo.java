package so.swing.treelist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of a {@link TreeList}: either a folder holding other nodes and folders, or a named node holding entries
 * (user logins or e-mail addresses).
 */
public class NodeInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The display name; toString returns it, so it is the label the tree shows.
	 */
	private String name;
	/**
	 * Fixed at construction; a folder holds children, a named node holds entries.
	 */
	private boolean folder;
	private ArrayList<NodeInfo> children = new ArrayList<>();
	private ArrayList<String> entries = new ArrayList<>();

	public NodeInfo(String name, boolean folder) {
		this.name = name;
		this.folder = folder;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isFolder() {
		return folder;
	}

	/** The nodes and folders inside this folder; live and modifiable. */
	public List<NodeInfo> getChildren() {
		// Java deserialization skips field initializers, so a stream without the list leaves it
		// null; it is made here instead.
		if (children == null)
			children = new ArrayList<>();
		return children;
	}

	/** The members of this named node; live and modifiable. */
	public List<String> getEntries() {
		if (entries == null)
			entries = new ArrayList<>();
		return entries;
	}

	@Override
	public String toString() {
		return name;
	}
}
