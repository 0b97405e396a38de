/*
 * Row of the faq table: a question, its answer text and a service number, all nullable like the
 * id. FaqDao maps each field to the column of the same name.
 */
package pl.evrinia.Evrinia.data.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * Help entry; service tells which app it is meant for.
 */
@Entity(nameInDb = "faq")
public class Faq {

    @Id
    @Property(nameInDb = "id")
    private Long id;

    @Property(nameInDb = "question")
    private String question;

    @Property(nameInDb = "answer")
    private String answer;

    /**
     * Integer rather than int, so a row with NULL in service reads back as null instead of 0.
     */
    @Property(nameInDb = "service")
    private Integer service;

    public Faq() {
    }

    /**
     * FaqDao.readEntity calls this with the values in column order.
     */
    public Faq(Long id, String question, String answer, Integer service) {
        this.id = id;
        this.question = question;
        this.answer = answer;
        this.service = service;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public Integer getService() {
        return service;
    }

    public void setService(Integer service) {
        this.service = service;
    }
}
