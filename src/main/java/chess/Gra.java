/*
 * Silnik szachowy: plansza 0x88 w bu (pole = kolumna + (rząd << 4), a1 = 0, h8 = 0x77), listy
 * ruchów dla każdego poziomu przeszukiwania (ply), historia pozycji do trzykrotnego powtórzenia i
 * przeszukiwanie alfa-beta dla ruchu komputera. Bierka to typ 1..6 (pion, skoczek, goniec, wieża,
 * hetman, król), czarne mają dodatkowo bity 0x70. Ruchy z listy wykonuje przesun, a cofnij je
 * wycofuje; strony zmienia dopiero zamien_strony.
 */
package chess;

import java.util.Vector;

public class Gra {

    // Rozmiar listy ruchów jednego poziomu i liczba poziomów
    private static final int ROZ = 256;
    private static final int MAXPLY = 8;
    private static final int MAT = 100000;

    // Kierunki: skoczek 0..7, goniec 8..11, wieża 12..15, hetman i król 8..15
    private static final int[] KIER = {33, 31, 18, 14, -33, -31, -18, -14,
        17, 15, -17, -15, 1, -1, 16, -16};
    private static final int[] OD = {0, 0, 0, 8, 12, 8, 8};
    private static final int[] DO = {0, 0, 8, 12, 16, 16, 16};
    private static final int[] WARTOSC = {0, 100, 300, 310, 500, 900, 0};
    private static final int[] USTAWIENIE = {4, 2, 3, 5, 6, 3, 2, 4};

    public int[] bu = new int[128];
    public int strona = 0;
    public int kolor = 0;
    public int poziom_trudnosci = 2;
    public int powtorzenia = 0;
    public boolean szach = false;
    public int[] koniec = new int[1];

    // Listy ruchów: wpis i poziomu ply stoi pod indeksem ply * ROZ + i
    private int[] lista_z = new int[ROZ * MAXPLY];
    private int[] lista_d = new int[ROZ * MAXPLY];
    private int[] lista_p = new int[ROZ * MAXPLY];
    private int[] ile = new int[MAXPLY];

    // Roszady (1 i 2 białe, 4 i 8 czarne), pole bicia w przelocie, licznik 50 ruchów, królowie
    private int prawa = 15;
    private int ep = -1;
    private int p50 = 0;
    private int[] krol = new int[2];

    // Stan sprzed przesun, potrzebny do cofnij
    private int[] st_bita = new int[MAXPLY];
    private int[] st_pole = new int[MAXPLY];
    private int[] st_prawa = new int[MAXPLY];
    private int[] st_ep = new int[MAXPLY];
    private int[] st_p50 = new int[MAXPLY];

    // Główny wariant: pv[ply * MAXPLY + i] = z | (do << 8) | (promocja << 16)
    private int[] pv = new int[MAXPLY * MAXPLY];
    private int[] pv_dl = new int[MAXPLY];
    private int najlepszy = -1;
    private String kont = "";

    private Vector historia = new Vector();

    /**
     * Pozycja początkowa
     */
    public void Init() {
        for (int i = 0; i < 128; i++) {
            bu[i] = 0;
        }
        for (int i = 0; i < 8; i++) {
            bu[i] = USTAWIENIE[i];
            bu[i + 0x10] = 1;
            bu[i + 0x60] = 1 | 0x70;
            bu[i + 0x70] = USTAWIENIE[i] | 0x70;
        }
        strona = 0;
        kolor = 0;
        prawa = 15;
        ep = -1;
        p50 = 0;
        krol[0] = 4;
        krol[1] = 0x74;
        szach = false;
        koniec[0] = 0;
        kont = "";
        nowa_historia();
    }

    private void dodaj(int ply, int z, int d, int p) {
        int k = ply * ROZ + ile[ply]++;
        lista_z[k] = z;
        lista_d[k] = d;
        lista_p[k] = p;
    }

    // Ruch piona; na ostatnim rzędzie cztery promocje, hetman pierwszy
    private void dodaj_pion(int ply, int z, int d) {
        if ((d >> 4) == 7 || (d >> 4) == 0) {
            for (int p = 5; p >= 2; p--) {
                dodaj(ply, z, d, p);
            }
        } else {
            dodaj(ply, z, d, 0);
        }
    }

    private boolean wrogi(int sq) {
        return bu[sq] != 0 && (bu[sq] & 0x70) != strona;
    }

    /**
     * Ruchy pseudolegalne strony na posunięciu do listy poziomu ply
     */
    public void lista(int ply) {
        ile[ply] = 0;
        int kier = (strona == 0) ? 16 : -16;
        for (int sq = 0; sq < 128; sq++) {
            int p = bu[sq];
            if ((sq & 0x88) != 0 || p == 0 || (p & 0x70) != strona) {
                continue;
            }
            int t = p & 7;
            if (t == 1) {
                int d = sq + kier;
                if (bu[d] == 0) {
                    dodaj_pion(ply, sq, d);
                    int r = sq >> 4;
                    if ((r == 1 && strona == 0 || r == 6 && strona != 0) && bu[d + kier] == 0) {
                        dodaj(ply, sq, d + kier, 0);
                    }
                }
                for (int b = -1; b <= 1; b += 2) {
                    if (((d + b) & 0x88) == 0 && (wrogi(d + b) || d + b == ep)) {
                        dodaj_pion(ply, sq, d + b);
                    }
                }
                continue;
            }
            for (int k = OD[t]; k < DO[t]; k++) {
                int d = sq;
                do {
                    d += KIER[k];
                    if ((d & 0x88) != 0 || (bu[d] != 0 && !wrogi(d))) {
                        break;
                    }
                    dodaj(ply, sq, d, 0);
                } while (bu[d] == 0 && (t == 3 || t == 4 || t == 5));
            }
            // Roszady: tylko puste pola między królem i wieżą; szach sprawdza wykonaj
            if (t == 6) {
                int b = (strona == 0) ? 1 : 4;
                if ((prawa & b) != 0 && bu[sq + 1] == 0 && bu[sq + 2] == 0) {
                    dodaj(ply, sq, sq + 2, 0);
                }
                if ((prawa & (b * 2)) != 0 && bu[sq - 1] == 0 && bu[sq - 2] == 0 && bu[sq - 3] == 0) {
                    dodaj(ply, sq, sq - 2, 0);
                }
            }
        }
    }

    /**
     * Czy pole sq jest atakowane przez stronę s (0 lub 0x70)
     */
    private boolean atak(int sq, int s) {
        int z = (s == 0) ? sq - 16 : sq + 16;
        if ((((z - 1) & 0x88) == 0 && bu[z - 1] == (1 | s)) || (((z + 1) & 0x88) == 0 && bu[z + 1] == (1 | s))) {
            return true;
        }
        for (int k = 0; k < 16; k++) {
            int d = sq;
            do {
                d += KIER[k];
                if ((d & 0x88) != 0) {
                    break;
                }
                int p = bu[d];
                if (p != 0) {
                    int t = p & 7;
                    if ((p & 0x70) == s && (k < 8 ? t == 2 : (t == 5 || t == (k < 12 ? 3 : 4)
                            || (t == 6 && d == sq + KIER[k])))) {
                        return true;
                    }
                    break;
                }
            } while (k >= 8);
        }
        return false;
    }

    /**
     * Wykonuje ruch i z listy ply, jeśli jest legalny (król nie zostaje w szachu, roszada nie
     * z szachu ani przez atakowane pole); inaczej zostawia pozycję i zwraca false
     */
    private boolean wykonaj(int i, int ply) {
        int k = ply * ROZ + i;
        int z = lista_z[k], d = lista_d[k];
        if ((bu[z] & 7) == 6 && (d - z == 2 || z - d == 2)
                && (atak(z, strona ^ 0x70) || atak((z + d) / 2, strona ^ 0x70))) {
            return false;
        }
        przesun(i, ply);
        if (atak(krol[strona >> 6], strona ^ 0x70)) {
            cofnij(i, ply);
            return false;
        }
        return true;
    }

    /**
     * Usuwa z listy ply ruchy, które zostawiają własnego króla w szachu
     */
    public void legalne_ruchy(int ply) {
        int n = 0;
        for (int i = 0; i < ile[ply]; i++) {
            if (wykonaj(i, ply)) {
                cofnij(i, ply);
                int z = ply * ROZ + i, k = ply * ROZ + n++;
                lista_z[k] = lista_z[z];
                lista_d[k] = lista_d[z];
                lista_p[k] = lista_p[z];
            }
        }
        ile[ply] = n;
    }

    /**
     * Indeks pierwszego ruchu z (a, b) na (c, d) na legalnej liście poziomu 0 albo -1
     */
    public int sprawdz_ruchy(int a, int b, int c, int d) {
        for (int i = 0; i < ile[0]; i++) {
            if (lista_z[i] == a + (b << 4) && lista_d[i] == c + (d << 4)) {
                return i;
            }
        }
        return -1;
    }

    // Maska praw roszady, które znikają, gdy ruch zaczyna się lub kończy na polu sq
    private static int maska(int sq) {
        switch (sq) {
            case 0x00: return ~2;
            case 0x04: return ~3;
            case 0x07: return ~1;
            case 0x70: return ~8;
            case 0x74: return ~12;
            case 0x77: return ~4;
        }
        return ~0;
    }

    /**
     * Wykonuje ruch idx z listy ply na planszy bu (bez zmiany strony)
     */
    public void przesun(int idx, int ply) {
        int k = ply * ROZ + idx;
        int z = lista_z[k], d = lista_d[k];
        int p = bu[z];
        st_bita[ply] = bu[d];
        st_pole[ply] = d;
        st_prawa[ply] = prawa;
        st_ep[ply] = ep;
        st_p50[ply] = p50;
        p50 = ((p & 7) == 1 || bu[d] != 0) ? 0 : p50 + 1;
        bu[d] = p;
        bu[z] = 0;
        if ((p & 7) == 1) {
            if (d == ep) {
                // Bicie w przelocie: pion bity stoi obok pola z, w rzędzie z
                int c = (d & 7) + (z & 0x70);
                st_bita[ply] = bu[c];
                st_pole[ply] = c;
                bu[c] = 0;
            }
            if (lista_p[k] != 0) {
                bu[d] = lista_p[k] | strona;
            }
        }
        ep = ((p & 7) == 1 && (d - z == 32 || z - d == 32)) ? (z + d) / 2 : -1;
        if ((p & 7) == 6) {
            krol[strona >> 6] = d;
            if (d - z == 2) {
                bu[z + 1] = bu[z + 3];
                bu[z + 3] = 0;
            } else if (z - d == 2) {
                bu[z - 1] = bu[z - 4];
                bu[z - 4] = 0;
            }
        }
        prawa &= maska(z) & maska(d);
    }

    // Cofa ruch idx z listy ply, wykonany przez przesun tej samej strony
    private void cofnij(int idx, int ply) {
        int k = ply * ROZ + idx;
        int z = lista_z[k], d = lista_d[k];
        int p = (lista_p[k] != 0) ? (1 | strona) : bu[d];
        bu[z] = p;
        bu[d] = 0;
        bu[st_pole[ply]] = st_bita[ply];
        if ((p & 7) == 6) {
            krol[strona >> 6] = z;
            if (d - z == 2) {
                bu[z + 3] = bu[z + 1];
                bu[z + 1] = 0;
            } else if (z - d == 2) {
                bu[z - 4] = bu[z - 1];
                bu[z - 1] = 0;
            }
        }
        prawa = st_prawa[ply];
        ep = st_ep[ply];
        p50 = st_p50[ply];
    }

    public void zamien_strony() {
        strona ^= 0x70;
        kolor ^= 1;
    }

    /**
     * Zapisuje pozycję (plansza i strona) w historii i liczy jej wystąpienia
     */
    public void buforowanie() {
        StringBuffer sb = new StringBuffer();
        for (int sq = 0; sq < 128; sq++) {
            sb.append((char) bu[sq]);
        }
        sb.append((char) strona);
        String poz = sb.toString();
        historia.addElement(poz);
        powtorzenia = 0;
        for (int i = 0; i < historia.size(); i++) {
            if (poz.equals(historia.elementAt(i))) {
                powtorzenia++;
            }
        }
    }

    private void nowa_historia() {
        historia.removeAllElements();
        buforowanie();
    }

    /**
     * Po zbudowaniu legalnej listy poziomu 0: szach, remis z przepisu w koniec[0] (1 - zasada 50
     * ruchów, 2 - za mało materiału) i czy gra się skończyła
     */
    public boolean koniec_gry() {
        szach = atak(krol[strona >> 6], strona ^ 0x70);
        int lekkie = 0, inne = 0;
        for (int sq = 0; sq < 128; sq++) {
            int t = ((sq & 0x88) == 0) ? bu[sq] & 7 : 0;
            if (t == 2 || t == 3) {
                lekkie++;
            } else if (t != 0 && t != 6) {
                inne++;
            }
        }
        koniec[0] = (p50 >= 100) ? 1 : (inne == 0 && lekkie <= 1) ? 2 : 0;
        return ile[0] == 0 || powtorzenia >= 3 || koniec[0] > 0;
    }

    // Ocena pozycji z punktu widzenia strony na posunięciu: materiał, centrum i marsz pionów
    private int ocena() {
        int w = 0;
        for (int sq = 0; sq < 128; sq++) {
            int p = bu[sq];
            if ((sq & 0x88) != 0 || p == 0) {
                continue;
            }
            int t = p & 7, f = Math.min(sq & 7, 7 - (sq & 7)), r = sq >> 4;
            int s = WARTOSC[t];
            if (t == 2 || t == 3) {
                s += 3 * (f + Math.min(r, 7 - r));
            } else if (t == 1) {
                s += (2 + f) * ((p & 0x70) == 0 ? r : 7 - r);
            }
            w += ((p & 0x70) == strona) ? s : -s;
        }
        return w;
    }

    // Alfa-beta (negamax); na poziomie 0 używa gotowej listy legalnej i zapamiętuje najlepszy ruch
    private int szukaj(int gl, int ply, int alfa, int beta) {
        pv_dl[ply] = ply;
        if (gl == 0) {
            return ocena();
        }
        if (ply > 0) {
            lista(ply);
        }
        int legalne = 0;
        // Najpierw bicia, potem pozostałe ruchy
        for (int faza = 0; faza < 2; faza++) {
            for (int i = 0; i < ile[ply]; i++) {
                int k = ply * ROZ + i;
                if ((bu[lista_d[k]] != 0) != (faza == 0) || !wykonaj(i, ply)) {
                    continue;
                }
                legalne++;
                zamien_strony();
                int w = -szukaj(gl - 1, ply + 1, -beta, -alfa);
                zamien_strony();
                cofnij(i, ply);
                if (w > alfa) {
                    alfa = w;
                    if (ply == 0) {
                        najlepszy = i;
                    }
                    pv[ply * MAXPLY + ply] = lista_z[k] | (lista_d[k] << 8) | (lista_p[k] << 16);
                    for (int j = ply + 1; j < pv_dl[ply + 1]; j++) {
                        pv[ply * MAXPLY + j] = pv[(ply + 1) * MAXPLY + j];
                    }
                    pv_dl[ply] = pv_dl[ply + 1];
                    if (alfa >= beta) {
                        return alfa;
                    }
                }
            }
        }
        if (legalne == 0) {
            return atak(krol[strona >> 6], strona ^ 0x70) ? -MAT + ply : 0;
        }
        return alfa;
    }

    /**
     * Ruch komputera: indeks na legalnej liście poziomu 0 albo -1
     */
    public int znajdz_ruch() {
        najlepszy = -1;
        szukaj(poziom_trudnosci, 0, -MAT - 1, MAT + 1);
        StringBuffer sb = new StringBuffer();
        for (int j = 0; j < pv_dl[0] && najlepszy >= 0; j++) {
            int m = pv[j];
            sb.append(pole(m & 0xff)).append(pole((m >> 8) & 0xff));
            if ((m >> 16) != 0) {
                sb.append("  nbrq".charAt(m >> 16));
            }
            sb.append(j + 1 < pv_dl[0] ? " " : "");
        }
        kont = sb.toString();
        return najlepszy;
    }

    private static String pole(int sq) {
        return "" + (char) ('a' + (sq & 7)) + (char) ('1' + (sq >> 4));
    }

    /**
     * Główny wariant ostatniego przeszukiwania, np. "e7e5 g1f3"
     */
    public String kontynuacja() {
        return kont;
    }

    /**
     * Stan gry: 64 pola, strona, roszady, pole w przelocie, licznik 50 ruchów; bajt 69 to kolor
     */
    public byte[] save_game() {
        byte[] bf = new byte[77];
        for (int i = 0; i < 64; i++) {
            bf[i] = (byte) bu[(i & 7) + ((i >> 3) << 4)];
        }
        bf[64] = (byte) strona;
        bf[65] = (byte) prawa;
        bf[66] = (byte) ep;
        bf[67] = (byte) p50;
        bf[69] = (byte) kolor;
        return bf;
    }

    /**
     * Odtwarza stan z save_game i buduje legalną listę poziomu 0; bez królów - pozycja początkowa
     */
    public void load_game(byte[] bf) {
        krol[0] = krol[1] = -1;
        for (int i = 0; i < 64; i++) {
            int sq = (i & 7) + ((i >> 3) << 4);
            bu[sq] = bf[i];
            if ((bu[sq] & 7) == 6) {
                krol[bu[sq] >> 6] = sq;
            }
        }
        if (krol[0] < 0 || krol[1] < 0) {
            Init();
        } else {
            strona = bf[64];
            kolor = strona >> 6;
            prawa = bf[65];
            ep = bf[66];
            p50 = bf[67] & 0xff;
            nowa_historia();
        }
        lista(0);
        legalne_ruchy(0);
    }
}
