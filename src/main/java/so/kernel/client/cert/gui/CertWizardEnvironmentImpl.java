/*
 * Keeps the key store file in one mutable field, so the wizard can start from it and report the
 * file it used.
 */
package so.kernel.client.cert.gui;

import java.io.File;

import so.kernel.client.cert.CertWizardEnvironment;

public class CertWizardEnvironmentImpl implements CertWizardEnvironment {

	private File selectedKeyStoreFile;

	@Override
	public void setSelectedKeyStoreFile(File file) {
		selectedKeyStoreFile = file;
	}

	@Override
	public File getSelectedKeyStoreFile() {
		return selectedKeyStoreFile;
	}
}
