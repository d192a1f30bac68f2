package so.provider.usr.client;

/**
 * A customer's decoration of the user document's pages: which forms and pages it customizes, and
 * the controls it supplies in place of the default ones. ClientUserDecoratorUtil uses the
 * implementation registered as a service (META-INF/services), when there is one.
 */
public interface ClientUserDecorator {

	/** The forms of the user document. */
	enum Form {
		USR("Identification"), SEC("Security"), FCT("Employment");

		private final String title;

		Form(String title) {
			this.title = title;
		}

		/** The untranslated title. */
		public String getTitle() {
			return title;
		}
	}

	/** The pages of the user document. */
	enum Page {
		/**
		 * The titles are untranslated keys; AbstractUserVisualPage passes them through D_Usr.lng
		 * to name the page.
		 */
		USR("Identification"), SEC("Security"), FCT("Employment"), FINGERPRINT("Fingerprints");

		private final String title;

		Page(String title) {
			this.title = title;
		}

		/** The untranslated title. */
		public String getTitle() {
			return title;
		}
	}

	/** The controls of VP_Usr. */
	enum UsrPage {
		/**
		 * These constants are passed to makeVisualControl as the type, so renaming one changes
		 * what a decorator receives.
		 */
		FLD_USER, FLD_ACCOUNT, FLD_HOLDER, FLD_NAME, FTX_ADD, FLD_ZIP, FLD_CITY, FCX_CTY_NAM, FLD_TEL, FLD_GSM,
		FLD_FAX, FLD_EMAIL, PHOTO_USR
	}

	/** The controls of VP_Sec. */
	enum SecPage {
		FLD_PASSWORD, FLD_PASSWORD_CONFIRM, FLD_CERTIFICATE, B_CERTIFICATE, FORCE_PASS, CANNOT_LOGIN_WITH_PASSWORD,
		PHOTO_USR, PHOTO_MNG_BUTTONS_PANEL, B_PHOTO, B_CLEAR_PHOTO, PHOTO_SNG, SIGNATURE_MNG_BUTTONS_PANEL,
		B_SIGNATURE, B_CLEAR_SIGNATURE, PHOTO_EYE, EYE_MNG_BUTTONS_PANEL, B_EYE, B_CLEAR_EYE, VOICE_PATTERN, B_VOICE,
		B_VOICE_RECORD_STOP, B_VOICE_PLAY_STOP
	}

	/** The controls of VP_Fct. */
	enum FctPage {
		/**
		 * ACCESS stands for the access-flags control; the flags are the AFL bits of D_Usr.
		 */
		FLD_JOB_TITLE, FLD_BUSINESS_UNIT, FLD_POWER_USER, TABLE_PROPERTIES, FLD_PROPERTIES, ACCESS
	}

	/** The controls of VP_Fingerprint. */
	enum FingerprintPage {
		FINGERPRINT_PANEL, FLD_FINGERS, PHOTO_FNG, STATUS1, STATUS2, STATUS3, STATUS4, STATUS_TEXT, B_SCAN, B_RESET,
		P_CENTER
	}

	/** Does the decorator customize the page of the form. */
	boolean customize(Form form, Page page);

	/** Does it supply controls for the page's fields. */
	boolean customizeFieldInstance(Form form, Page page);

	/** Its control of that type and class, made with the arguments; null for the default one. */
	<C> C makeVisualControl(Enum<?> type, Class<C> cls, Object... args);
}
