package za.co.sylario.netstar.safeandsound.model;

import com.google.gson.annotations.SerializedName;

/**
 * One question and answer of the help screen.
 */
public class FAQ {

    @SerializedName("Question")
    private String Question;

    @SerializedName("Answer")
    private String Answer;

    public String getQuestion() {
        return Question;
    }

    public String getAnswer() {
        return Answer;
    }
}
