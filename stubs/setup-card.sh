#!/usr/bin/env bash
# Sets up the ID card and the e-health service on this machine (run as root; safe to run again;
# it adds to the truststore of stubs/setup.sh, which it runs first if that truststore is missing).
# Everything else it makes is in /var/lib/clinicum-card/.
#  - card reader: the STAND-IN stubs/java/stubs/smartcard/IdCardReaderProvider.java (compiled with
#    the program), a javax.smartcardio provider installed by a java.security override file made
#    here. The card is in the reader while /var/lib/clinicum-card/idcard.properties exists (this
#    script puts stubs/data/idcard.properties there if it is missing; delete it to take the card out).
#  - the card's key: Debian's SoftHSM (softhsm2) holds a token "ID card" (PIN 1234) with an EC key and
#    its certificate "Isikutuvastus", issued by a stand-in CA made here with openssl. The program
#    opens %windir%\System32\opensc-pkcs11.dll and tries slots 0-10, so windir is a path whose
#    "\System32\opensc-pkcs11.dll" (backslashes are plain characters here) is a symlink to SoftHSM's
#    library, and the token's serial is set so that SoftHSM gives it slot 0 (SoftHSM derives a
#    token's slot id from its serial, which is random at initialisation).
#  - e-health service (misp.digilugu.ee:443): the STAND-IN stubs/java/stubs/ehealth/SickLeaveFormServer.java,
#    which requires the card's certificate. The host name points at this machine's IPv6 loopback
#    in /etc/hosts (port 443 of the IPv4 loopback is taken by the stand-in of stubs/setup.sh); its
#    certificate goes into the programs' truststore /var/lib/clinicum-stubs/truststore.p12.
#    Log: /var/lib/clinicum-card/ehealth.log.
# The program needs:
#   environment  windir=/var/lib/clinicum-card/windows
#   JVM options  -Djava.security.properties=/var/lib/clinicum-card/java.security
#                -Djavax.smartcardio.TerminalFactory.DefaultType=IdCardFile
#                -Dstubs.idcard.file=/var/lib/clinicum-card/idcard.properties
#                -Djavax.net.ssl.trustStore=/var/lib/clinicum-stubs/truststore.p12
#                -Djavax.net.ssl.trustStorePassword=changeit
set -e
cd "$(dirname "$0")"
STUBS=$(pwd)
STATE=/var/lib/clinicum-card
TRUST=/var/lib/clinicum-stubs/truststore.p12
PASS=changeit
HOST=misp.digilugu.ee
TOKEN="ID card"
PIN=1234
SOPIN=12345678
KEYLABEL=Isikutuvastus
mkdir -p "$STATE"
[ -f "$TRUST" ] || bash "$STUBS/setup.sh"

if ! command -v softhsm2-util >/dev/null || ! command -v pkcs11-tool >/dev/null || ! command -v openssl >/dev/null; then
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq softhsm2 opensc openssl >/dev/null
fi
LIB=/usr/lib/softhsm/libsofthsm2.so
CONF=${SOFTHSM2_CONF:-/etc/softhsm/softhsm2.conf}
TOKENDIR=$(awk -F'=' '/^[[:space:]]*directories.tokendir/{gsub(/[[:space:]]/,"",$2); print $2}' "$CONF")

# --- card reader: provider installed by a java.security override (next free provider number)
JSEC=$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")/conf/security/java.security
N=$(( $(grep -c '^security\.provider\.[0-9]*=' "$JSEC") + 1 ))
echo "security.provider.$N=stubs.smartcard.IdCardReaderProvider" > "$STATE/java.security"
[ -f "$STATE/idcard.properties" ] || cp "$STUBS/data/idcard.properties" "$STATE/idcard.properties"

# --- PKCS#11 library where the program looks for it
mkdir -p "$STATE/windows"
ln -sfn "$LIB" "$STATE/windows\\System32\\opensc-pkcs11.dll"

# --- stand-in CA, the card's key and certificate
if [ ! -f "$STATE/card.crt" ]; then
  openssl req -x509 -newkey ec -pkeyopt ec_paramgen_curve:P-256 -nodes -days 3650 \
    -keyout "$STATE/ca.key" -out "$STATE/ca.crt" -subj "/C=EE/O=Stand-in/CN=Stand-in ID card CA" 2>/dev/null
  openssl genpkey -algorithm EC -pkeyopt ec_paramgen_curve:P-256 -out "$STATE/card.key"
  openssl req -new -key "$STATE/card.key" -out "$STATE/card.csr" \
    -subj "/C=EE/O=ESTEID/OU=authentication/CN=DEMO,DOCTOR,38001010008/SN=DEMO/GN=DOCTOR/serialNumber=PNOEE-38001010008"
  printf 'keyUsage=critical,digitalSignature,keyAgreement\nextendedKeyUsage=clientAuth\n' > "$STATE/card.ext"
  openssl x509 -req -in "$STATE/card.csr" -CA "$STATE/ca.crt" -CAkey "$STATE/ca.key" -set_serial 1 \
    -days 3650 -extfile "$STATE/card.ext" -out "$STATE/card.crt" 2>/dev/null
  openssl x509 -in "$STATE/card.crt" -outform der -out "$STATE/card.der"
  rm -f "$STATE/client-ca.p12"
  softhsm2-util --delete-token --token "$TOKEN" >/dev/null 2>&1 || true
fi

# --- the token in slot 0 with the key and certificate
slot0_label() { softhsm2-util --show-slots | awk '/^Slot /{s=$2} s=="0" && /Label:/{sub(/^[[:space:]]*Label:[[:space:]]*/,""); sub(/[[:space:]]+$/,""); print; exit}'; }
has_cert() { pkcs11-tool --module "$LIB" --slot 0 --login --pin $PIN --list-objects --type cert 2>/dev/null | grep -q "label:[[:space:]]*$KEYLABEL"; }
if [ "$(slot0_label)" != "$TOKEN" ] || ! has_cert; then
  softhsm2-util --delete-token --token "$TOKEN" >/dev/null 2>&1 || true
  softhsm2-util --init-token --free --label "$TOKEN" --so-pin $SOPIN --pin $PIN >/dev/null
  serial=$(softhsm2-util --show-slots | awk -v t="$TOKEN" '/Serial number:/{s=$3} /Label:/{l=$0; sub(/^[[:space:]]*Label:[[:space:]]*/,"",l); sub(/[[:space:]]+$/,"",l); if (l==t) {print s; exit}}')
  file=$(grep -l "$serial" "$TOKENDIR"/*/token.object)
  perl -0777 -pi -e "s/$serial/0000000000000000/" "$file"
  softhsm2-util --import "$STATE/card.key" --token "$TOKEN" --label $KEYLABEL --id 01 --pin $PIN >/dev/null
  pkcs11-tool --module "$LIB" --token-label "$TOKEN" --login --pin $PIN --write-object "$STATE/card.der" \
    --type cert --id 01 --label $KEYLABEL >/dev/null
  [ "$(slot0_label)" = "$TOKEN" ] && has_cert || { echo "SoftHSM token \"$TOKEN\" not in slot 0" >&2; exit 1; }
fi

# --- e-health stand-in: its key and certificate, the CA it accepts clients of, the programs' trust
if [ ! -f "$STATE/ehealth-server.p12" ]; then
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=$HOST, O=Clinicum stand-in" -ext "SAN=dns:$HOST" \
    -storetype PKCS12 -keystore "$STATE/ehealth-server.p12" -storepass $PASS >/dev/null 2>&1
  keytool -delete -alias clinicum-ehealth -keystore "$TRUST" -storepass $PASS >/dev/null 2>&1 || true
fi
if [ ! -f "$STATE/client-ca.p12" ]; then
  keytool -importcert -noprompt -alias idcard-ca -file "$STATE/ca.crt" \
    -storetype PKCS12 -keystore "$STATE/client-ca.p12" -storepass $PASS >/dev/null 2>&1
fi
if ! keytool -list -alias clinicum-ehealth -keystore "$TRUST" -storepass $PASS >/dev/null 2>&1; then
  keytool -exportcert -rfc -alias server -keystore "$STATE/ehealth-server.p12" -storepass $PASS > "$STATE/ehealth-server.crt"
  keytool -importcert -noprompt -alias clinicum-ehealth -file "$STATE/ehealth-server.crt" \
    -storetype PKCS12 -keystore "$TRUST" -storepass $PASS >/dev/null 2>&1
fi

# --- host name -> this machine (IPv6 loopback)
grep -qE "[[:space:]]$HOST([[:space:]]|\$)" /etc/hosts || echo "::1 $HOST" >> /etc/hosts

# --- the e-health stand-in (started unless something already answers on the port)
listening() { (exec 3<>/dev/tcp/$HOST/443) 2>/dev/null; }
if ! listening; then
  setsid java "$STUBS/java/stubs/ehealth/SickLeaveFormServer.java" \
    "$STATE/ehealth-server.p12" $PASS "$STATE/client-ca.p12" $HOST 443 \
    </dev/null >"$STATE/ehealth.log" 2>&1 &
  for i in $(seq 1 60); do listening && break; sleep 1; done
  listening || { echo "e-health stand-in did not start, see $STATE/ehealth.log" >&2; exit 1; }
fi
