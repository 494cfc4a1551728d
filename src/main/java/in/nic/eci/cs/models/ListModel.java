/*
 * Pairs a question with its answer; both are set once in the constructor and only read afterwards.
 */
package in.nic.eci.cs.models;

/**
 * One FAQ row.
 */
public class ListModel {

    private String question;

    private String answer;

    public ListModel(String question, String answer) {
        this.question = question;
        this.answer = answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
