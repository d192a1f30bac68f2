package so.kernel.client.cert;

import java.io.File;

/**
 * What the add-certificate wizard starts from and leaves behind: the key store file.
 */
public interface CertWizardEnvironment {

	/**
	 * The wizard calls this only after a chain was taken, with the file the chain came from.
	 */
	void setSelectedKeyStoreFile(File file);

	/** The key store file chosen last, or null. */
	File getSelectedKeyStoreFile();
}
