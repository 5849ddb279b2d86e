/*
 * Serializable record of one match within a round: match id, both teams with their ids and images,
 * area, competition, name, round key, goals, date, the result, a prediction and a status. Two
 * getters turn null into "-", while toString reads the fields directly, so logged output can show
 * null where the getters return "-".
 */
package com.zalvonor.fan10.entities;

import java.io.Serializable;
import java.sql.Timestamp;

public class BeanPartido implements Serializable {
    /**
     * Held as a long, whereas MatchObject keeps its match id as an int, so copying between the two
     * needs a widening or narrowing conversion.
     */
    private long matchId;
    private String teamA;
    private String teamB;
    /**
     * Team ids are strings here, unlike the int team ids of MatchObject.
     */
    private String teamIdA;
    private String teamIdB;
    private String teamImgA;
    private String teamImgB;
    private String area;
    private String competition;
    private String nombre;
    private int claveJornada;
    /**
     * Goal counts default to 0 and nothing marks them as unset, so a match without a score reads
     * as 0-0.
     */
    private int golTeamA;
    private int golTeamB;
    /**
     * fecha has no default and stays null until set.
     */
    private Timestamp fecha;
    private String resultado;
    private String pronostico;
    private String estatus;

    public long getMatchId() {
        return matchId;
    }

    public void setMatchId(long matchId) {
        this.matchId = matchId;
    }

    public String getTeamA() {
        return teamA;
    }

    public void setTeamA(String teamA) {
        this.teamA = teamA;
    }

    public String getTeamB() {
        return teamB;
    }

    public void setTeamB(String teamB) {
        this.teamB = teamB;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCompetition() {
        return competition;
    }

    public void setCompetition(String competition) {
        this.competition = competition;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Key of the owning round; nothing here ties it to BeanJornada.getClave, so keeping the two
     * equal is up to the caller.
     */
    public int getClaveJornada() {
        return claveJornada;
    }

    public void setClaveJornada(int claveJornada) {
        this.claveJornada = claveJornada;
    }

    public Timestamp getFecha() {
        return fecha;
    }

    public void setFecha(Timestamp fecha) {
        this.fecha = fecha;
    }

    /**
     * Null resultado reads as "-"; there is no check on which other strings may be stored.
     */
    public String getResultado() {
        if (resultado == null)
            return "-";
        return resultado;
    }

    public void setResultado(String resultado) {
        this.resultado = resultado;
    }

    public String getEstatus() {
        return estatus;
    }

    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }

    public String getTeamIdA() {
        return teamIdA;
    }

    public void setTeamIdA(String teamIdA) {
        this.teamIdA = teamIdA;
    }

    public String getTeamIdB() {
        return teamIdB;
    }

    public void setTeamIdB(String teamIdB) {
        this.teamIdB = teamIdB;
    }

    public String getTeamImgA() {
        return teamImgA;
    }

    public void setTeamImgA(String teamImgA) {
        this.teamImgA = teamImgA;
    }

    public String getTeamImgB() {
        return teamImgB;
    }

    public void setTeamImgB(String teamImgB) {
        this.teamImgB = teamImgB;
    }

    public int getGolTeamA() {
        return golTeamA;
    }

    public void setGolTeamA(int golTeamA) {
        this.golTeamA = golTeamA;
    }

    public int getGolTeamB() {
        return golTeamB;
    }

    public void setGolTeamB(int golTeamB) {
        this.golTeamB = golTeamB;
    }

    /**
     * Same null-to-"-" default as getResultado, applied to the prediction.
     */
    public String getPronostico() {
        if (pronostico == null)
            return "-";
        return pronostico;
    }

    public void setPronostico(String pronostico) {
        this.pronostico = pronostico;
    }

    /**
     * Prints every field raw, so resultado and pronostico appear as null rather than "-"; the goal
     * counts come last, after estatus.
     */
    @Override
    public String toString() {
        return "BeanPartido{" +
                "matchId=" + matchId +
                ", teamA='" + teamA + '\'' +
                ", teamB='" + teamB + '\'' +
                ", teamIdA='" + teamIdA + '\'' +
                ", teamIdB='" + teamIdB + '\'' +
                ", teamImgA='" + teamImgA + '\'' +
                ", teamImgB='" + teamImgB + '\'' +
                ", area='" + area + '\'' +
                ", competition='" + competition + '\'' +
                ", nombre='" + nombre + '\'' +
                ", claveJornada=" + claveJornada +
                ", fecha=" + fecha +
                ", resultado='" + resultado + '\'' +
                ", pronostico='" + pronostico + '\'' +
                ", estatus='" + estatus + '\'' +
                ", golTeamA=" + golTeamA +
                ", golTeamB=" + golTeamB +
                '}';
    }
}
