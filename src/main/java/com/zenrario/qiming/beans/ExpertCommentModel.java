/*
 * Gson target for one page of expert comments: list holds the page's entries and totalPage the
 * page count. list starts empty, and score is not range-checked here.
 */
package com.zenrario.qiming.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an expert's comments, parsed by Gson from the comment list reply.
 */
public class ExpertCommentModel {

    /**
     * list : comments of this page
     * totalPage : number of pages
     */

    public List<ListDTO> list = new ArrayList<>();
    public int totalPage;

    public static class ListDTO {
        /**
         * username : commenter's name
         * avatar : link to the commenter's picture
         * score : stars given, 1 to 5
         * message : comment text
         */

        public String username;
        public String avatar;
        public int score;
        public String message;
    }
}
