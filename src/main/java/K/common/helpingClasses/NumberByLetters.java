/*
 * Spells numbers out in words, taking every word from Lang captions. getLettersFromRoundNumber
 * splits the whole part into millions, thousands and a remainder. makeThousand spells each group
 * below a thousand and passes 10 to 19 to makeTen. getCents, getGramms and getDecimals handle the
 * fraction separately: they cut off the whole part toward zero, then scale and round what is left.
 * The public methods join both halves with unit captions.
 */
package K.common.helpingClasses;

import K.Lang;

public class NumberByLetters {

    /**
     * With commaDigits below 1 only the whole part is spelled. Otherwise the fraction follows as a
     * plain number, so 3.14159 with 2 digits gives the words for 3, then " . 14".
     */
    public static String getLettersFromNumber (double num, int commaDigits) {
        String text = getLettersFromRoundNumber (num);
        if (commaDigits < 1)
            return text;
        else
            return text + " . " + getDecimals (num, commaDigits);
    }

    public static String getLettersFromSum (double sum) {
        return getLettersFromRoundNumber (sum) + Lang.getCaption ("Kdollar") + getCents (sum) + Lang.getCaption ("Kcent");
    }

    public static String getLettersFromNetto (double sum) {
        return getLettersFromRoundNumber (sum) + Lang.getCaption ("Kkg") + getGramms (sum) + Lang.getCaption ("Kg");
    }


    /**
     * Only the whole part is spelled: a fraction left in d is dropped because makeThousand floors
     * each digit. A negative input gets the minus caption first and is then spelled as its
     * absolute value.
     */
    static String getLettersFromRoundNumber (double num) {
        double d, r;
        String st = " ";
        d=num;
        if (d<0){st+=Lang.getCaption("Kminus"); d=0-d;}

        // The ending after the million caption depends on the whole count r: none for 1, one
        // caption for 2 to 4, another for 5 and up.
        if (d>1000000) {
            r=Math.floor(d/1000000);
            st+=makeThousand(r)+" "+Lang.getCaption("Kmillion");
            if (r>1) {
                if (r<5) {st+=Lang.getCaption("K.a");}
                else {st+=Lang.getCaption("K.ov");}
            }
            d-=(r*1000000);
        }
        // Example 2345.67: r = 2 gives the words for two, the thousand caption and the 2-to-4
        // ending. d then becomes 345.67, which is spelled as three hundreds, forty, five.
        if (d>1000){
            r=Math.floor(d/1000);
            st+=makeThousand(r)+" "+Lang.getCaption("Kthousand");
            if (r==1) {st+=Lang.getCaption("K.1a");}
            else if (r<5) {st+=Lang.getCaption("K.i");}
            else{st+=Lang.getCaption("K.engMany");}
            d-=(r*1000);
        }
        st+=makeThousand(d);
        if (st.equals(" ")){st=" "+Lang.getCaption("Kzero");}
        return st;
    }


    /**
     * Spells hundreds, tens and units, adds a space before each and skips a digit that is 0. A
     * tens digit of 1 returns at once through makeTen, since 10 to 19 need no unit word.
     */
    static String makeThousand(double n){
        String st=" ";
        int i=(int)Math.floor(n/100);
        switch (i){
            case 1: st+=Lang.getCaption("Khundred"); break;
            case 2: st+=Lang.getCaption("K2hundreds"); break;
            case 3: st+=Lang.getCaption("K3hundreds"); break;
            case 4: st+=Lang.getCaption("K4hundreds"); break;
            case 5: st+=Lang.getCaption("K5hundreds"); break;
            case 6: st+=Lang.getCaption("K6hundreds"); break;
            case 7: st+=Lang.getCaption("K7hundreds"); break;
            case 8: st+=Lang.getCaption("K8hundreds"); break;
            case 9: st+=Lang.getCaption("K9hundreds"); break;
            // Reached when n is exactly 1000, which the strict thresholds in
            // getLettersFromRoundNumber let through.
            case 10: st+=Lang.getCaption("K1thousand"); break;
        }
        n-=(100*i);

        i=(int)Math.floor(n/10);
        st+=" ";
        switch (i){
            case 1: st+=makeTen(n);return st;
            case 2: st+=Lang.getCaption("K20"); break;
            case 3: st+=Lang.getCaption("K30"); break;
            case 4: st+=Lang.getCaption("K40"); break;
            case 5: st+=Lang.getCaption("K50"); break;
            case 6: st+=Lang.getCaption("K60"); break;
            case 7: st+=Lang.getCaption("K70"); break;
            case 8: st+=Lang.getCaption("K80"); break;
            case 9: st+=Lang.getCaption("K90"); break;
        }
        n-=(10*i);

        i=(int)Math.floor(n);
        st+=" ";
        switch (i){
            case 1: st+=Lang.getCaption("K1"); break;
            case 2: st+=Lang.getCaption("K2"); break;
            case 3: st+=Lang.getCaption("K3"); break;
            case 4: st+=Lang.getCaption("K4"); break;
            case 5: st+=Lang.getCaption("K5"); break;
            case 6: st+=Lang.getCaption("K6"); break;
            case 7: st+=Lang.getCaption("K7"); break;
            case 8: st+=Lang.getCaption("K8"); break;
            case 9: st+=Lang.getCaption("K9"); break;
        }
        return st;
    }


    static String makeTen(double n){
        int i=(int)Math.floor(n);
         switch (i){
             case 10: return " "+Lang.getCaption("K10");
             case 11: return " "+Lang.getCaption("K11");
             case 12: return " "+Lang.getCaption("K12");
             case 13: return " "+Lang.getCaption("K13");
             case 14: return " "+Lang.getCaption("K14");
             case 15: return " "+Lang.getCaption("K15");
             case 16: return " "+Lang.getCaption("K16");
             case 17: return " "+Lang.getCaption("K17");
             case 18: return " "+Lang.getCaption("K18");
             case 19: return " "+Lang.getCaption("K19");
         }
        return "";
     }


    /**
     * Truncating toward zero keeps the sign of num: 12.5 gives 50 and -3.25 gives -25.
     */
    public static int getCents (double num) {
        double r;
        if (num >= 0.0D)
            r = Math.floor (num);
        else
            r = Math.ceil (num);
        return (int)Math.round ((num - r) * 100D);
    }


    public static int getGramms (double weight) {
        double r;
        if (weight >= 0.0D)
            r = Math.floor (weight);
        else
            r = Math.ceil (weight);
        return (int)Math.round ((weight - r) * 1000D);
    }


    public static int getDecimals (double num, int commaDigits) {
        double r;
        if (num >= 0.0D)
            r = Math.floor (num);
        else
            r = Math.ceil (num);
        // coef becomes 10 to the power commaDigits (100 for 2). Being an int, it overflows from 10
        // digits on.
        int coef = 1;
        for (int i = 0; i < commaDigits; i++)
            coef *= 10;

        return (int)Math.round ((num - r) * coef);
    }


}
