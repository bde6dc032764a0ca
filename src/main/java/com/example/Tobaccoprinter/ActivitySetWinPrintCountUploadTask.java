package com.example.Tobaccoprinter;

class ActivitySetWinPrintCountUploadTask extends Thread {
	@Override
	public void run() {
		try {
			// Runs uploadPrintCount off the main thread; exceptions are only logged.
			ActivitySetWin.uploadPrintCount(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ActivitySetWinPrintCountUploadTask(ActivitySetWin param) {
		activity = param;
	}
	public final ActivitySetWin activity;
}
