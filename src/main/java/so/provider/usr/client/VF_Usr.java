/*
 * Keeps the given page factories and calls each of them, in the given order, every time
 * initializePages runs, so each call builds new pages.
 */
package so.provider.usr.client;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import so.kernel.client.KVisualPage;
import so.kernel.client.VisualForm;
import so.provider.usr.D_Usr;

/**
 * A form of the user document: its pages, made when the form is added.
 */
public class VF_Usr extends VisualForm {

	private static final long serialVersionUID = 1L;

	private final transient List<Supplier<? extends KVisualPage>> pages;

	@SafeVarargs
	public VF_Usr(ClientUserDecorator.Form form, Supplier<? extends KVisualPage>... pages) {
		setName(D_Usr.lng(form.getTitle()));
		// Arrays.asList wraps the varargs array; a form made with no suppliers has no pages.
		this.pages = Arrays.asList(pages);
	}

	@Override
	protected void initializePages() {
		for (Supplier<? extends KVisualPage> page : pages)
			addPage(page.get());
	}
}
