/*
 * Sync result holding tests and test results. Unlike the other response models it also has
 * setters, so a caller can replace either list after the response arrives.
 */
package pl.evrinia.Evrinia.network.models;

import java.util.List;

import pl.evrinia.Evrinia.data.models.Test;
import pl.evrinia.Evrinia.data.models.TestResult;

public class SyncResponse extends BaseResponse {
    protected List<Test> tests;
    protected List<TestResult> tests_results;

    public List<Test> getTestLists(){
        return tests;
    }
    public List<TestResult> getTestResultLists(){
        return tests_results;
    }

    public void setTestLists(List<Test> tests){
        this.tests=tests;
    }
    public void setTestResultLists(List<TestResult> tests_results){
        this.tests_results=tests_results;
    }

}
