package tp.sengsational.com.threepeat;

// Interface for user interface part of the model results query
interface DataView {
    /**
     * These callbacks let the presenter and result listener drive the results screen without
     * depending on ResultsActivity itself.
     */
    public void getModelResults();
    public void setViewStatus(int status);
    void showMessage(String message);
    /**
     * resultsCsv is stored for emailing, and resultingPlanGrade is shown only when the CSV has at
     * least 400 characters.
     */
    public void navigateToHome(String resultsCsv, String resultingPlanGrade);
    void addItem(OrpResults orpResults);
    void updateFirstYear(OrpResults firstYearResults);
}
